// Stand-in for the PRO billing service, which is not rebuilt here: nothing can be bought in this build.
package store.tastyplay.wordgrid

import android.content.Context

/** The purchase is never active; only a test's own call to [setActiveForTest] changes that. */
class ProPurchase(@Suppress("unused") private val context: Context) {
    fun active(): Boolean = activeForTest

    companion object {
        private var activeForTest = false

        internal fun setActiveForTest(active: Boolean) {
            activeForTest = active
        }
    }
}
