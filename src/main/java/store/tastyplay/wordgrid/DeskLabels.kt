/*
 * Holds the Save and Cancel button labels as composable lambdas with a RowScope receiver, so they
 * can be passed straight into button content slots.
 */
package store.tastyplay.wordgrid

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Shared button labels for the desk dialogs.
internal object DeskLabels {
    internal val saveLabel: @Composable RowScope.() -> Unit = {
        Text("Сохранить")
    }

    internal val cancelLabel: @Composable RowScope.() -> Unit = {
        Text("Отмена")
    }
}
