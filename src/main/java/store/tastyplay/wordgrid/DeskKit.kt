/*
 * Shared Compose pieces: a padded column with title and subtitle, notice cards, full-width buttons
 * and long toasts. rememberDeskExporter returns a callback that parks the output in state and
 * launches the create-document picker. On an OK result it writes the text as UTF-8 and toasts the
 * outcome. DeskBook keeps a JSON document backed by one file: it loads and validates in init,
 * locks on failure, and saves through a temp file renamed over the original.
 */
package store.tastyplay.wordgrid

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.json.JSONObject
import java.io.File

@Composable
fun DeskLayout(title: String, subtitle: String, content: @Composable ColumnScope.() -> Unit) {
    Column(Modifier.fillMaxSize().padding(16.dp)) {
        Text(title, fontSize = 26.sp)
        Text(subtitle, fontSize = 14.sp, modifier = Modifier.padding(bottom = 8.dp))
        content()
    }
}

@Composable
fun DeskNotice(text: String) {
    Card(Modifier.fillMaxWidth().padding(vertical = 5.dp)) {
        Text(text, Modifier.padding(12.dp), fontSize = 14.sp)
    }
}

@Composable
fun DeskAction(text: String, enabled: Boolean = true, onClick: () -> Unit) {
    Button(onClick, Modifier.fillMaxWidth().padding(vertical = 3.dp), enabled = enabled) {
        Text(text)
    }
}

fun deskToast(context: Context, text: String) {
    Toast.makeText(context, text, Toast.LENGTH_LONG).show()
}

data class DeskOutput(val name: String, val mime: String, val text: String)

/**
 * Asks the system's create-document picker for a place named after the output and writes the output's text
 * there as UTF-8. The second argument is not used by this exporter.
 */
@Composable
fun rememberDeskExporter(): (DeskOutput, Boolean) -> Unit {
    val context = LocalContext.current
    /**
     * The picker result only carries the chosen URI, so pending keeps the output across the round
     * trip.
     */
    var pending by remember { mutableStateOf<DeskOutput?>(null) }
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val output = pending
        val uri = result.data?.data
        // Cleared before the checks, so a cancelled pick leaves nothing behind for a later result.
        pending = null
        if (result.resultCode == Activity.RESULT_OK && uri != null && output != null) {
            runCatching {
                // openOutputStream may return null, and error turns that into a failure that shows
                // the failure toast.
                val stream = context.contentResolver.openOutputStream(uri) ?: error("Документ недоступен")
                stream.use { it.write(output.text.toByteArray(Charsets.UTF_8)) }
            }
                .onSuccess { deskToast(context, "Копия сохранена") }
                .onFailure { deskToast(context, "Не удалось сохранить копию") }
        }
    }
    /**
     * Keyed on launcher, so the returned lambda keeps the same instance across recompositions.
     */
    return remember(launcher) {
        { output, _ ->
            pending = output
            launcher.launch(
                Intent(Intent.ACTION_CREATE_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE)
                    .setType(output.mime).putExtra(Intent.EXTRA_TITLE, output.name),
            )
        }
    }
}

/**
 * A JSON document kept in one file. A stored file that can't be read or validated is never overwritten:
 * the book is locked, shows the seed and says why in [error].
 */
class DeskBook(private val file: File, seed: () -> JSONObject, private val validate: (JSONObject) -> Unit) {
    var document by mutableStateOf(seed())
        private set
    var error by mutableStateOf("")
        private set
    val locked: Boolean

    init {
        // This is null when no file exists. Otherwise it is a success with the validated document,
        // or a failure from unreadable text, bad JSON or a throwing validate.
        val stored = if (file.exists()) runCatching { JSONObject(file.readText()).also(validate) } else null
        // A missing file does not lock the book. Only a stored file that failed to read or
        // validate does.
        locked = stored?.isFailure == true
        stored?.getOrNull()?.let { document = it }
        if (locked) error = "Сохранённый прогресс не прочитан. Файл оставлен без изменений, игра заблокирована."
    }

    fun save(next: JSONObject): Boolean {
        // A locked book refuses every save, so the unread file stays untouched.
        if (locked) return false
        return runCatching {
            validate(next)
            // Writing a sibling temp file and then renaming it keeps a partly written file from
            // replacing the stored one.
            val temp = File(file.path + ".tmp")
            temp.writeText(next.toString())
            check(temp.renameTo(file)) { "rename failed" }
            // document changes only after the rename succeeds, so the state matches the file.
            document = next
        }.onFailure { error = "Не удалось сохранить прогресс." }.isSuccess
    }

    /** The stored file's text, or the document's while nothing is stored yet; throws when the file can't be read. */
    fun backup(): String = if (file.exists()) file.readText() else document.toString()
}

@Composable
fun rememberDeskBook(seed: () -> JSONObject, validate: (JSONObject) -> Unit): DeskBook {
    val context = LocalContext.current
    // remember has no keys, so the book is built once and later seed or validate arguments are
    // ignored.
    return remember { DeskBook(File(context.filesDir, "desk-book.json"), seed, validate) }
}
