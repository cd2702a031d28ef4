/*
 * Robolectric tests for paid themes. They switch the shared purchase flag through
 * ProPurchase.setActiveForTest and detect the PRO panel as a newly shown AlertDialog. Because the
 * flag lives in a companion object, it outlasts each test, so the @After hook resets it.
 */
package store.tastyplay.wordgrid

import android.app.AlertDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import store.tastyplay.wordgrid.ComposeProbe.click
import store.tastyplay.wordgrid.ComposeProbe.find
import store.tastyplay.wordgrid.ComposeProbe.tap
import store.tastyplay.wordgrid.ComposeProbe.texts

@RunWith(RobolectricTestRunner::class)
class ProTest {
    /**
     * Resets the companion flag, which would otherwise carry a purchase into later tests in the
     * same process.
     */
    @After
    fun unpaid() = ProPurchase.setActiveForTest(false)

    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** Runs [action] and checks that it opened a new PRO panel. */
    private fun opensPanel(action: () -> Unit) {
        // ShadowAlertDialog keeps the latest dialog across actions, so only a different instance
        // that is showing proves the action opened a new panel.
        val before: AlertDialog? = ShadowAlertDialog.getLatestAlertDialog()
        action()
        val panel = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(panel !== before && panel.isShowing)
        panel.dismiss()
    }

    @Test
    fun aPaidThemeWithoutPurchaseOpensThePanelInstead() {
        start()
        opensPanel { click("Космос") }
        assertEquals("Дополнительные темы — функция PRO", ShadowToast.getTextOfLatestToast())
        // Without a purchase, all seven paid themes are labelled PRO instead of showing progress.
        assertEquals(7, texts().count { it == "20 уровней · PRO" })
    }

    @Test
    fun aPurchasePlaysAPaidThemeUntilItLapses() {
        ProPurchase.setActiveForTest(true)
        val level = loadGridPack(start()).themes.first { it.paid }.levels[0]
        click("Космос")
        click("Уровень 1 · 0 из 6 слов")
        find(level, level.words[0])
        assertTrue(texts().contains("Найдено: ${level.words[0]}"))

        ProPurchase.setActiveForTest(false)
        // After the purchase lapses, tapping a cell in the open paid level brings up the panel,
        // while the earlier find stays on screen.
        opensPanel { tap(level, level.paths.getValue(level.words[1]).first()) }
        assertTrue(texts().contains("Найдено: ${level.words[0]}"))
        click("Как играть")
        click("Игра")
        // Going back to the game screen shows a notice that this theme needs PRO.
        assertTrue(texts().any { it.startsWith("Космос входит в PRO.") })
        opensPanel { click("Открыть панель PRO") }
    }
}
