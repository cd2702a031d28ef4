package store.tastyplay.wordgrid

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Shared static content for the main screen: app shell, labels and dialog texts.
internal object `ComposableSingletons$MainActivityKt` {
    internal val `lambda$-325840314`: @Composable () -> Unit = {
        WordGridApp()
    }

    /**
     * The app content is passed through ProShell, so the whole screen renders inside that shell.
     */
    internal val `lambda$1321683766`: @Composable () -> Unit = {
        ProShell(`lambda$-325840314`)
    }

    /**
     * Shown when the game pack cannot be read; the text directs the player to support.
     */
    internal val `lambda$-1847529578`: @Composable ColumnScope.() -> Unit = {
        DeskNotice("Не удалось прочитать игровой пакет. Напишите в поддержку: support@wordgrid.example.")
    }

    internal val `lambda$-1254282530`: @Composable RowScope.() -> Unit = {
        Text("← Уровни темы")
    }

    internal val `lambda$1190259767`: @Composable RowScope.() -> Unit = {
        Text("Подсказка")
    }

    internal val `lambda$-304259986`: @Composable RowScope.() -> Unit = {
        Text("Заново")
    }

    internal val `lambda$-1442718905`: @Composable RowScope.() -> Unit = {
        Text("← Все темы")
    }

    internal val `lambda$-260486170`: @Composable RowScope.() -> Unit = {
        Text("← Все темы")
    }

    internal val `lambda$-529377971`: @Composable RowScope.() -> Unit = {
        Text("Заново")
    }

    internal val `lambda$-1852556917`: @Composable RowScope.() -> Unit = {
        Text("Отмена")
    }

    /**
     * Restart confirmation: the body says only this level's found words are cleared.
     */
    internal val `lambda$1989154726`: @Composable () -> Unit = {
        Text("Начать уровень заново?")
    }

    internal val `lambda$1327565253`: @Composable () -> Unit = {
        Text("Найденные слова этого уровня сбросятся. Остальные уровни сохранятся.")
    }

    internal val `lambda$-1542087539`: @Composable RowScope.() -> Unit = {
        Text("Импортировать")
    }

    internal val `lambda$-1156225137`: @Composable RowScope.() -> Unit = {
        Text("Отмена")
    }

    /**
     * Import confirmation: the body warns that current progress is replaced and a copy does not
     * unlock PRO.
     */
    internal val `lambda$-718205036`: @Composable () -> Unit = {
        Text("Заменить прогресс из копии?")
    }

    internal val `lambda$-525273835`: @Composable () -> Unit = {
        Text("Текущий прогресс заменится. Копия не открывает PRO. Сначала сохраните текущую книгу.")
    }
}
