// Stand-in for the PRO billing shell, which is not rebuilt here: it shows the content and adds nothing.
package store.tastyplay.wordgrid

import androidx.compose.runtime.Composable

@Composable
fun ProShell(content: @Composable () -> Unit) {
    content()
}
