/*
 * Keeps the main screen's fixed UI pieces as composable lambda values in one object, so callers
 * pass them into slots instead of building them inline. gameContent and appContent nest, with the
 * app content handing the game lambda to ProShell, which decides where it renders. The remaining
 * values are Russian texts for the back, hint, restart and import controls and for the restart and
 * import confirmation dialogs.
 */
package store.tastyplay.wordgrid

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Shared static content for the main screen: app shell, labels and dialog texts.
internal object MainScreenContent {
    /**
     * Because this is a val on an object, the same lambda instance is reused wherever it is
     * referenced rather than recreated.
     */
    internal val gameContent: @Composable () -> Unit = {
        WordGridApp()
    }

    internal val appContent: @Composable () -> Unit = {
        ProShell(gameContent)
    }

    /**
     * The ColumnScope receiver lets this fill a column content slot, and its message says the game
     * pack could not be read.
     */
    internal val packErrorNotice: @Composable ColumnScope.() -> Unit = {
        DeskNotice("Не удалось прочитать игровой пакет. Напишите в поддержку: support@wordgrid.example.")
    }

    internal val levelsBackLabel: @Composable RowScope.() -> Unit = {
        Text("← Уровни темы")
    }

    internal val hintLabel: @Composable RowScope.() -> Unit = {
        Text("Подсказка")
    }

    internal val restartLabel: @Composable RowScope.() -> Unit = {
        Text("Заново")
    }

    internal val lockedThemeBackLabel: @Composable RowScope.() -> Unit = {
        Text("← Все темы")
    }

    internal val themeBackLabel: @Composable RowScope.() -> Unit = {
        Text("← Все темы")
    }

    internal val restartConfirmLabel: @Composable RowScope.() -> Unit = {
        Text("Заново")
    }

    internal val restartCancelLabel: @Composable RowScope.() -> Unit = {
        Text("Отмена")
    }

    internal val restartTitle: @Composable () -> Unit = {
        Text("Начать уровень заново?")
    }

    internal val restartText: @Composable () -> Unit = {
        Text("Найденные слова этого уровня сбросятся. Остальные уровни сохранятся.")
    }

    internal val importConfirmLabel: @Composable RowScope.() -> Unit = {
        Text("Импортировать")
    }

    internal val importCancelLabel: @Composable RowScope.() -> Unit = {
        Text("Отмена")
    }

    internal val importTitle: @Composable () -> Unit = {
        Text("Заменить прогресс из копии?")
    }

    /**
     * The dialog warns that current progress gets replaced and that the copy does not unlock PRO.
     */
    internal val importText: @Composable () -> Unit = {
        Text("Текущий прогресс заменится. Копия не открывает PRO. Сначала сохраните текущую книгу.")
    }
}
