package store.tastyplay.wordgrid

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManagerGlobal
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

    /** Robolectric's main looper is paused: run everything due, so snapshot changes recompose and lay out. */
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

    fun SemanticsNode.performClick() {
        val click = config.getOrNull(SemanticsActions.OnClick)?.action ?: throw AssertionError("node $id is not clickable")
        click()
        idle()
    }
}
