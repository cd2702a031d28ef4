/*
 * Wraps the grid screen's state into a function object taking a GridCell, so a cell tap can be
 * passed around as a plain callback.
 */
package store.tastyplay.wordgrid

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.runtime.MutableState

internal class CellPressedHandler(
    val level: GridLevel,
    val book: DeskBook,
    val theme: GridTheme,
    val context: Context,
    val activity: ComponentActivity,
    val found: Set<String>,
    val start: MutableState<GridCell?>,
    val feedback: MutableState<String>,
    val hint: MutableState<GridCell?>,
) : (GridCell) -> Unit {
    /**
     * Forwards every captured value and the tapped cell to cellPressed; start, feedback and hint
     * are passed as MutableState holders, which cellPressed can write.
     */
    override fun invoke(cell: GridCell) {
        cellPressed(level, book, theme, context, activity, found, start, feedback, hint, cell)
    }
}
