package store.tastyplay.wordgrid

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Shared button labels for the desk dialogs.
internal object `ComposableSingletons$DeskKitKt` {
    /**
     * Object-held lambdas are built once, so every dialog reuses the same instance.
     */
    internal val `lambda$805546124`: @Composable RowScope.() -> Unit = {
        Text("Сохранить")
    }

    internal val `lambda$220774474`: @Composable RowScope.() -> Unit = {
        Text("Отмена")
    }
}
