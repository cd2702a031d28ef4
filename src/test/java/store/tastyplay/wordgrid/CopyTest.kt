/*
 * Robolectric tests that drive MainActivity through its on-screen texts to check the progress book
 * the app keeps as desk-book.json. They cover counting completed levels, saving a copy through a
 * create-document picker, importing a copy after confirmation, refusing an invalid copy, and
 * exporting a damaged book. Each test writes the stored file, or leaves it absent, before start()
 * builds the activity, so the activity reads that state during setup. answer() then returns a file
 * URI as the picker's result, and the test checks the file, the toast or the screen texts.
 */
package store.tastyplay.wordgrid

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsProperties
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import store.tastyplay.wordgrid.ComposeProbe.cell
import store.tastyplay.wordgrid.ComposeProbe.click
import store.tastyplay.wordgrid.ComposeProbe.onNodeWithText
import store.tastyplay.wordgrid.ComposeProbe.texts
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CopyTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Lazy, so the level pack is loaded only when book() first needs the word list of animals-01.
     */
    private val pack by lazy { loadGridPack(app) }
    /**
     * Writing this file before start() decides what the activity loads, and reading it afterwards
     * checks what the app saved.
     */
    private val stored = File(app.filesDir, "desk-book.json")

    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** A progress book in which the first level of the first theme has [count] words found. */
    private fun book(count: Int, level: String = "animals-01") =
        gridSeed().put("found", JSONObject().put(level, JSONArray(pack.levels.getValue("animals-01").words.take(count))))

    /** Answers the picker the last click started with [file], and returns the picker's request. */
    private fun answer(activity: Activity, file: File): Intent {
        // Reads the intent of the last activity started for a result, so answer() has to follow
        // the click that opened the picker.
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // Lets Compose settle after the result, so the assertions that follow see the updated
        // screen and toasts.
        ComposeProbe.idle()
        return request
    }

    @Test
    fun howToPlayCountsCompletedLevels() {
        // All six words of animals-01 found, so the test expects one finished level out of 200,
        // which is ten themes of twenty levels.
        stored.writeText(book(6).toString())
        start()
        click("Как играть")
        assertTrue(texts().contains("Всего пройдено: 1 из 200"))
    }

    @Test
    fun savingACopyWritesTheProgressIntoTheChosenDocument() {
        stored.writeText(book(2).toString())
        val activity = start()
        click("Копия")
        click("Сохранить копию прогресса JSON")
        val copy = File(app.cacheDir, "copy.json")
        val request = answer(activity, copy)
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.action)
        assertEquals("word-grid-progress.json", request.getStringExtra(Intent.EXTRA_TITLE))
        // The saved copy has to match the stored book exactly, character for character.
        assertEquals(stored.readText(), copy.readText())

        click("Сохранить копию прогресса JSON")
        // The parent directory does not exist, so writing the copy fails and the app is expected
        // to show a failure toast.
        answer(activity, File(app.cacheDir, "missing/copy.json"))
        assertEquals("Не удалось сохранить копию", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun importingAValidCopyReplacesProgressAfterConfirmation() {
        val activity = start()
        click("Копия")
        val copy = File(app.cacheDir, "copy.json").apply { writeText(book(1).toString()) }
        click("Импортировать копию прогресса")
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, answer(activity, copy).action)
        // Progress is replaced only after this confirmation, and the toast then reports the
        // restore.
        click("Заменить")
        assertEquals("Прогресс восстановлен", ShadowToast.getTextOfLatestToast())
        click("Игра")
        click("Животные")
        assertTrue(texts().contains("Уровень 1 · 1 из 6 слов"))
    }

    @Test
    fun anInvalidCopyChangesNothing() {
        val activity = start()
        click("Копия")
        // A level id that is not in the pack, so the copy fails validation.
        val copy = File(app.cacheDir, "copy.json").apply { writeText(book(1, "other-game-01").toString()) }
        click("Импортировать копию прогресса")
        answer(activity, copy)
        assertEquals("Копия не прочитана. Текущий прогресс сохранён.", ShadowToast.getTextOfLatestToast())
        // No confirmation is offered and no stored file is created, so the current progress is
        // untouched.
        assertFalse(texts().contains("Восстановить прогресс поиска слов?"))
        assertFalse(stored.exists())
    }

    @Test
    fun aDamagedBookLocksTheGameButIsStillCopiedOut() {
        // Text that is not valid JSON, stored as the progress book.
        stored.writeText("{\"found\": broken")
        val activity = start()
        assertTrue(texts().any { it.startsWith("Сохранённый прогресс не прочитан") })
        click("Животные")
        click("Уровень 1 · 0 из 6 слов")
        // Grid cells are disabled while the book is unreadable, so play cannot overwrite it.
        assertTrue(SemanticsProperties.Disabled in cell(pack.levels.getValue("animals-01"), GridCell(0, 0)).config)
        click("Копия")
        assertTrue(SemanticsProperties.Disabled in onNodeWithText("Импортировать копию прогресса").config)
        click("Сохранить копию прогресса JSON")
        val copy = File(app.cacheDir, "copy.json")
        answer(activity, copy)
        // The damaged text is exported as it stands, and the stored file is kept unchanged.
        assertEquals("{\"found\": broken", copy.readText())
        assertEquals("{\"found\": broken", stored.readText())
    }

    @Test
    fun linksOpenTheBrowserOrSaySoWhenThereIsNone() {
        start()
        click("Копия")
        click("Конфиденциальность игры")
        val view = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("https://games.example/apps-pay/word-grid-privacy", view.dataString)
        // With checkActivities(true), Robolectric throws when no activity can take an intent, so
        // the next link finds no browser and must end in a toast.
        shadowOf(app).checkActivities(true)
        click("Условия PRO")
        assertEquals("Не удалось открыть браузер", ShadowToast.getTextOfLatestToast())
    }
}
