/*
 * Robolectric tests that play through MainActivity, using ComposeProbe to click texts, tap grid
 * cells and check cell colours. They rely on the word paths from loadGridPack to know where each
 * word lies. The tests cover the theme's level list, finding words in either direction, rejected
 * selections, hints, restarting a single level, and progress kept when a new activity starts.
 */
package store.tastyplay.wordgrid

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import store.tastyplay.wordgrid.ComposeProbe.click
import store.tastyplay.wordgrid.ComposeProbe.find
import store.tastyplay.wordgrid.ComposeProbe.painted
import store.tastyplay.wordgrid.ComposeProbe.tap
import store.tastyplay.wordgrid.ComposeProbe.texts
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PlayTest {
    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** Starts the app and opens level 1 of the first free theme. */
    private fun openFirstLevel(): GridLevel {
        // start() has to run before the clicks, and the pack it loads supplies the words and paths
        // of the level those clicks open.
        val level = loadGridPack(start()).themes[0].levels[0]
        click("Животные")
        click("Уровень 1 · 0 из 6 слов")
        return level
    }

    @Test
    fun themeListsItsLevelsAndGoesBack() {
        start()
        click("Животные")
        assertTrue(texts().containsAll(listOf("Пройдено 0 из 20 уровней", "Уровень 1 · 0 из 6 слов", "Уровень 20 · 0 из 6 слов")))
        click("← К темам")
        // Back on the theme list, each of the three free themes shows no completed levels.
        assertEquals(3, texts().count { it == "20 уровней · пройдено 0" })
    }

    @Test
    fun wordsAreFoundInBothDirectionsUntilTheLevelIsDone() {
        val level = openFirstLevel()
        val (first, second) = level.words
        find(level, first)
        assertTrue(texts().containsAll(listOf("Найдено: $first", "✓ $first", "Найдено 1 из 6")))
        // Every cell on the found word's path is painted in the found colour.
        assertTrue(level.paths.getValue(first).all { painted(level, it, 0xFF70B8A3) })
        // Building another activity here only gives access to filesDir; the found word has to be
        // in the saved book already.
        assertTrue(File(start().filesDir, "desk-book.json").readText().contains(first))
        // Tapping the last cell before the first selects the word backwards, and that still has to
        // count as found.
        level.paths.getValue(second).let { tap(level, it.last()); tap(level, it.first()) }
        assertTrue(texts().contains("Найдено: $second"))

        // From (0,0) to (1,2) the steps are 1 and 2, so the cells form no straight line or
        // diagonal.
        tap(level, GridCell(0, 0)); tap(level, GridCell(1, 2))
        assertTrue(texts().contains("Выберите прямую горизонталь, вертикаль или диагональ"))
        // Tapping the same cell twice makes a one-cell line, which matches no listed word.
        tap(level, GridCell(0, 0)); tap(level, GridCell(0, 0))
        assertTrue(texts().contains("На этой линии нет слова из списка"))
        find(level, first)
        assertTrue(texts().contains("Это слово уже найдено"))

        // Finding the other four words completes the six-word level.
        level.words.drop(2).forEach { find(level, it) }
        assertTrue(texts().contains("Уровень пройден. Прогресс сохранён на устройстве."))
        click("Следующий уровень")
        assertTrue(texts().contains("Животные · уровень 2"))
    }

    @Test
    fun hintMarksTheFirstLetterOfAWordNotFound() {
        val level = openFirstLevel()
        find(level, level.words[0])
        click("Подсказка")
        assertTrue(texts().contains("Выделена первая буква одного из оставшихся слов"))
        // The test expects the hint on the first cell of words[1], the next word in list order
        // that is still unfound.
        assertTrue(painted(level, level.paths.getValue(level.words[1]).first(), 0xFFF2D893))
    }

    @Test
    fun restartClearsOnlyThisLevel() {
        val pack = loadGridPack(start())
        val (one, two) = pack.themes[0].levels
        click("Животные")
        click("Уровень 2 · 0 из 6 слов")
        find(two, two.words[0])
        click("← К уровням темы")
        click("Уровень 1 · 0 из 6 слов")
        find(one, one.words[0])
        click("Заново")
        assertTrue(texts().contains("Начать уровень заново?"))
        click("Начать заново")
        assertTrue(texts().contains("Найдено 0 из 6"))
        click("← К уровням темы")
        // Restarting cleared level 1 but left the word found on level 2.
        assertTrue(texts().containsAll(listOf("Уровень 1 · 0 из 6 слов", "Уровень 2 · 1 из 6 слов")))
    }

    @Test
    fun progressSurvivesARestart() {
        val level = openFirstLevel()
        find(level, level.words[0])
        // A fresh activity reads progress back from the stored book.
        start()
        click("Животные")
        assertTrue(texts().contains("Уровень 1 · 1 из 6 слов"))
    }
}
