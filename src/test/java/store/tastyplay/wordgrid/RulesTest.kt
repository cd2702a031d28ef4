/*
 * Robolectric tests of the rules beneath play. gridLine turns two cells into a straight run of
 * cells, and gridProgressValid checks a progress document against the pack. DeskBook keeps
 * progress in a file and refuses to save anything that fails that check. found() builds a seed
 * document holding one level's found words.
 */
package store.tastyplay.wordgrid

import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private val app = RuntimeEnvironment.getApplication()
    private val pack by lazy { loadGridPack(app) }
    private val level by lazy { pack.levels.getValue("animals-01") }

    /**
     * The vararg words become a JSONArray, so passing no words gives that level an empty list.
     */
    private fun found(id: String, vararg words: String) = gridSeed().put("found", JSONObject().put(id, JSONArray(words)))

    /**
     * Each call wraps the file afresh, so a second book on the same file shows what was really
     * written.
     */
    private fun book(file: File) = DeskBook(file, GridSeedSource) { gridProgressValid(it, pack) }

    @Test
    fun gridLineFollowsStraightLinesOnly() {
        // From (2,3) to (5,0) one coordinate rises as the other falls, giving four cells in order
        // from the start, with both ends included.
        assertEquals(listOf(GridCell(2, 3), GridCell(3, 2), GridCell(4, 1), GridCell(5, 0)), gridLine(GridCell(2, 3), GridCell(5, 0), 10))
        assertEquals(listOf(GridCell(4, 9), GridCell(4, 8), GridCell(4, 7)), gridLine(GridCell(4, 9), GridCell(4, 7), 10))
        assertEquals(listOf(GridCell(0, 1), GridCell(1, 1)), gridLine(GridCell(0, 1), GridCell(1, 1), 10))
        assertEquals(listOf(GridCell(7, 7)), gridLine(GridCell(7, 7), GridCell(7, 7), 10))
        // Steps of 1 and 2 are unequal and neither is zero, so the cells lie on no line.
        assertNull(gridLine(GridCell(0, 0), GridCell(1, 2), 10))
        // Index 10 is outside a size-10 grid, whose cells run from 0 to 9.
        assertNull(gridLine(GridCell(8, 8), GridCell(10, 10), 10))
    }

    @Test
    fun gridProgressValidRefusesWhatThePackDoesNotHold() {
        // A level holding all of its own words passes without throwing.
        gridProgressValid(found("animals-01", *level.words.toTypedArray()), pack)
        // Each of these must throw: an unknown format, an unknown level, a word the level lacks, a
        // repeated word, and a document with no found map.
        listOf(
            gridSeed().put("format", "word-grid-progress-v2"),
            found("other-game-01"),
            found("animals-01", "НЕТ"),
            found("animals-01", level.words[0], level.words[0]),
            JSONObject("{\"schema\":1,\"format\":\"word-grid-progress-v1\"}"),
        ).forEach { book -> assertThrows(Exception::class.java) { gridProgressValid(book, pack) } }
    }

    @Test
    fun theBookSavesOnlyValidProgress() {
        val file = File(app.filesDir, "book.json")
        val book = book(file)
        // With no file yet, the backup is the seed text.
        assertEquals(gridSeed().toString(), book.backup())
        assertTrue(book.save(found("animals-01", level.words[0])))
        assertEquals(setOf(level.words[0]), gridFound(book.document, "animals-01"))
        assertEquals(setOf(level.words[0]), gridFound(JSONObject(file.readText()), "animals-01"))

        // A rejected save returns false and sets the error, and neither the file nor a reread book
        // changes.
        assertFalse(book.save(found("other-game-01")))
        assertTrue(book.error.isNotBlank())
        assertEquals(setOf(level.words[0]), gridFound(JSONObject(file.readText()), "animals-01"))
        assertEquals(setOf(level.words[0]), gridFound(book(file).document, "animals-01"))
    }

    @Test
    fun anUnreadableOrInvalidStoredBookIsLockedAndKept() {
        // Covers both unparseable text and well-formed JSON that fails validation.
        listOf("not json", found("other-game-01").toString()).forEach { text ->
            val file = File(app.filesDir, "book.json").apply { writeText(text) }
            val book = book(file)
            assertTrue(book.locked && book.error.isNotBlank())
            // A locked book shows the seed in memory but keeps the file's own text for backup, so
            // the damaged data can still be copied out.
            assertEquals(gridSeed().toString(), book.document.toString())
            assertFalse(book.save(found("animals-01", level.words[0])))
            assertEquals(text, file.readText())
            assertEquals(text, book.backup())
        }
    }
}
