/*
 * Robolectric smoke test of the first screen that checks the title, the three tabs and sample
 * theme names, with three free themes at zero progress and seven PRO themes; it prints the screen
 * texts to make a failure easier to read.
 */
package store.tastyplay.wordgrid

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun firstScreenListsTheTenThemes() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val texts = ComposeProbe.texts()
        println("First screen: " + texts.joinToString(" | "))
        assertTrue(texts.containsAll(listOf("Поиск слов", "Игра", "Как играть", "Копия", "Животные", "Море")))
        assertEquals(3, texts.count { it == "20 уровней · пройдено 0" })
        assertEquals(7, texts.count { it == "20 уровней · PRO" })
    }
}
