package store.tastyplay.wordgrid

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import androidx.compose.foundation.background
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import org.robolectric.Shadows.shadowOf

/**
 * A small stand-in for compose-ui-test (not served by this registry): it reads the semantics tree of every
 * Compose root in every window and clicks through the OnClick action.
 */
object ComposeProbe {

    /** Robolectric's main looper is paused: run everything due, so snapshot changes recompose. */
    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun roots(): List<ViewRootForTest> {
        val out = mutableListOf<ViewRootForTest>()
        fun walk(v: View) {
            if (v is ViewRootForTest) out += v
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        // every window: the activity's and each dialog's (AlertDialog composes in a window of its own)
        val windows = WindowManagerGlobal.getInstance()
        windows.viewRootNames.forEach { walk(windows.getRootView(it)) }
        return out
    }

    fun nodes(): List<SemanticsNode> {
        idle()
        // a recomposition alone doesn't lay out: measure now, so BoxWithConstraints composes its content, then
        // run what that posted, so that no test ends with a frame pending that the next test would wait for
        roots().forEach { it.measureAndLayoutForTest() }
        idle()
        return roots().flatMap { it.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true) }
    }

    fun texts(): List<String> =
        nodes().flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

    fun onNodeWithText(text: String): SemanticsNode =
        nodes().firstOrNull { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
            ?: throw AssertionError("no node with text '$text'; texts on screen: ${texts()}")

    fun onNodeWithContentDescription(description: String): SemanticsNode =
        nodes().firstOrNull { n -> description in n.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() }
            ?: throw AssertionError("no node with contentDescription '$description'")

    fun click(text: String) = onNodeWithText(text).performClick()

    /** A board cell, found by its contentDescription. */
    fun cell(level: GridLevel, cell: GridCell) =
        onNodeWithContentDescription("Буква ${level.rows[cell.row][cell.col]}, строка ${cell.row + 1}, столбец ${cell.col + 1}")

    fun tap(level: GridLevel, cell: GridCell) = cell(level, cell).performClick()

    /** Whether the cell is painted [color]: its layout node holds that background modifier. */
    fun painted(level: GridLevel, cell: GridCell, color: Long) =
        cell(level, cell).layoutInfo.getModifierInfo().any { it.modifier == Modifier.background(Color(color)) }

    /** Taps a word's first letter, then its last. */
    fun find(level: GridLevel, word: String) = level.paths.getValue(word).let { tap(level, it.first()); tap(level, it.last()) }

    fun SemanticsNode.performClick() {
        val click = config.getOrNull(SemanticsActions.OnClick)?.action ?: throw AssertionError("node $id is not clickable")
        click()
        idle()
    }
}
