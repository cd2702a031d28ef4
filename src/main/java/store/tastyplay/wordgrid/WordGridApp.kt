/*
 * Runs a word-search game screen with three tabs: play, rules, and progress backup. WordGridApp
 * loads the level pack once and keeps progress in a DeskBook document. It holds navigation and
 * selection state, and sends each board tap through a handler that, like cellPressed, takes the
 * shared selection, hint and message states. Any change to found words goes through book.save,
 * which returns whether it succeeded. The UI clears selection only after a successful save.
 * Restarting a level and importing a backup take two steps: first they set a pending value, then a
 * confirmation dialog applies it.
 */
package store.tastyplay.wordgrid

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Card
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import kotlin.math.min

@Composable
fun WordGridApp() {
    val context = LocalContext.current
    // The cast throws unless the composable is hosted in a ComponentActivity; the activity is
    // needed for the PRO panel and guard calls.
    val activity = context as ComponentActivity
    // The pack loads only once for this composition. runCatching turns any exception from
    // loadGridPack into a failed Result, so a bad pack shows the error card instead of crashing.
    val packResult = remember { runCatching { loadGridPack(context) } }
    val pack = packResult.getOrNull()
    if (pack == null) {
        DeskLayout("Поиск слов", "Темы и уровни") {
            Card(Modifier.fillMaxWidth()) {
                Text(
                    "Канонические данные уровней не прошли проверку. Приложение не сгенерировало поле и не стало играть "
                        + "с поддельным решением.",
                    Modifier.padding(16.dp),
                )
            }
        }
        // Returning here skips every remember below, so nothing is built on a missing pack.
        return
    }
    // The lambda lets the book check stored progress against the loaded pack through
    // gridProgressValid.
    val book = rememberDeskBook(GridSeedSource) { progress -> gridProgressValid(progress, pack) }
    val exporter = rememberDeskExporter()
    var tabIndex by remember { mutableIntStateOf(0) }
    var themeId by remember { mutableStateOf<String?>(null) }
    var levelId by remember { mutableStateOf<String?>(null) }
    // Selection, hint and message are kept as MutableState objects, not plain delegated vars, so
    // the same holders can be passed to the tap handler. The delegated locals below read and write
    // those same holders.
    val start = remember { mutableStateOf<GridCell?>(null) }
    val hint = remember { mutableStateOf<GridCell?>(null) }
    val feedback = remember { mutableStateOf("") }
    var firstCell by start
    var hintCell by hint
    var message by feedback
    var pendingProgress by remember { mutableStateOf<JSONObject?>(null) }
    var pendingLevel by remember { mutableStateOf<GridLevel?>(null) }

    // Entering a theme always clears the level and any half-made selection, hint or message, so
    // the state of one theme never shows up in another.
    fun openTheme(theme: GridTheme) {
        val open = {
            themeId = theme.id
            levelId = null
            firstCell = null
            hintCell = null
            message = ""
        }
        // For paid themes, the reset is handed to ProUi.guard as a callback instead of running at
        // once. Free themes open directly.
        if (theme.paid) ProUi.guard(activity, "Дополнительные темы", open) else open()
    }

    val theme = pack.themes.firstOrNull { it.id == themeId }
    val level = pack.levels[levelId]
    // Purchase state is read again whenever ProUi.revision, the open level or the tab changes, so
    // the locks refresh after those events without a check on every recomposition.
    val paidUnlocked = remember(ProUi.revision, levelId, tabIndex) { ProPurchase(context).active() }
    // Without an open level, the found set is empty, so the counters and board colors have nothing
    // to show.
    val found = level?.let { gridFound(book.document, it.id) } ?: emptySet()

    // A null uri (picker cancelled) or a locked book makes the import do nothing. A read copy is
    // never saved here; it is only staged in pendingProgress for the confirmation dialog.
    val importLauncher = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri != null && !book.locked) {
            // Opening, reading, the size check, JSON parsing and the gridProgressValid call all
            // run inside runCatching, so an exception from any of them becomes one failure and
            // progress stays as it was.
            val input = runCatching {
                val stream = context.contentResolver.openInputStream(uri)
                    ?: throw IllegalStateException("Копия недоступна")
                val bytes = stream.use { source ->
                    val output = ByteArrayOutputStream()
                    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                    // Reads in DEFAULT_BUFFER_SIZE chunks. The limit is checked before each write,
                    // so the buffer never grows past 2,000,000 bytes: with 1,999,000 bytes held, a
                    // full 8192-byte chunk fails require and the import stops.
                    while (true) {
                        val read = source.read(buffer)
                        if (read < 0) break
                        // Copies larger than 2 MB are rejected.
                        require(output.size() + read <= 2_000_000)
                        output.write(buffer, 0, read)
                    }
                    output.toByteArray()
                }
                // Bytes are decoded as UTF-8 before parsing. A file that is not a JSON object
                // makes the constructor throw.
                JSONObject(String(bytes, Charsets.UTF_8)).also { gridProgressValid(it, pack) }
            }
            input.onSuccess {
                pendingProgress = it
            }
            // The toast says the copy was not read and that current progress is kept.
            if (input.isFailure) {
                deskToast(context, "Копия не прочитана. Текущий прогресс сохранён.")
            }
        }
    }
    DeskLayout("Поиск слов", "Темы и уровни · 60 уровней бесплатно") {
        if (book.error.isNotBlank()) DeskNotice(book.error)
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
            // The button index is the tabIndex value that the when below branches on: 0 is play, 1
            // is rules, 2 is backup.
            listOf("Игра", "Как играть", "Копия").forEachIndexed { index, title ->
                TextButton(onClick = { tabIndex = index }) { Text(title) }
            }
        }
        when (tabIndex) {
            0 -> Column(Modifier.fillMaxWidth().weight(1f).verticalScroll(rememberScrollState())) {
                when {
                    // Branch order matters. A level plays only when its theme is free or unlocked.
                    // If PRO lapses while a paid level is open, levelId stays set, but the next
                    // branch shows the PRO notice instead of the board.
                    level != null && theme != null && (!theme.paid || paidUnlocked) -> {
                        TextButton(onClick = {
                            levelId = null
                            firstCell = null
                            hintCell = null
                            message = ""
                        }) { Text("← К уровням темы") }
                        Text("${theme.title} · уровень ${level.number}", fontSize = 20.sp)
                        Text("Найдено ${found.size} из ${level.words.size}", fontSize = 14.sp,
                            modifier = Modifier.padding(vertical = 5.dp))
                        // Turns found words into board cells: the stored path of each found word
                        // is taken, all paths are merged, and duplicates are dropped where words
                        // cross. LetterBoard paints these cells as found.
                        val foundPaths = level.paths.filterKeys { found.contains(it) }.values
                            .flatten().toSet()
                        // The board accepts taps only while the book is not locked. Each tap goes
                        // to the handler built from the same state holders that cellPressed uses.
                        LetterBoard(level, foundPaths, firstCell, hintCell, !book.locked,
                            CellPressedHandler(level, book, theme, context, activity, found, start, feedback, hint))
                        Text("Нажмите первую и последнюю букву слова", fontSize = 13.sp,
                            modifier = Modifier.padding(vertical = 6.dp))
                        // Lays the word list out in two columns. With 5 words, the last row has
                        // one word, and the Spacer takes the empty half so that word keeps the
                        // same width.
                        level.words.chunked(2).forEach { pair ->
                            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                pair.forEach { word ->
                                    Text((if (found.contains(word)) "✓ " else "• ") + word, fontSize = 15.sp,
                                        color = Color(if (found.contains(word)) 0xFF146658 else 0xFF193F54),
                                        modifier = Modifier.weight(1f).padding(vertical = 3.dp))
                                }
                                if (pair.size == 1) Spacer(Modifier.weight(1f))
                            }
                        }
                        if (message.isNotBlank()) Text(message, fontSize = 13.sp, modifier = Modifier.padding(vertical = 7.dp))
                        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(7.dp)) {
                            // The hint highlights a cell through hintCell only. firstCell is
                            // cleared so the next tap starts a new selection rather than finishing
                            // one.
                            OutlinedButton(onClick = {
                                val next = level.words.firstOrNull { !found.contains(it) }
                                hintCell = next?.let { level.paths[it]?.firstOrNull() }
                                firstCell = null
                                message = if (next != null) "Выделена первая буква одного из оставшихся слов"
                                else "Все слова найдены"
                            }, Modifier.weight(1f), enabled = found.size < level.words.size) {
                                Text("Подсказка")
                            }
                            // Only stages the restart. The dialog at the end of the composable
                            // does the actual reset.
                            OutlinedButton(onClick = { pendingLevel = level }, Modifier.weight(1f), enabled = !book.locked) {
                                Text("Заново")
                            }
                        }
                        // The level counts as done when the number of found words equals the list
                        // size.
                        if (found.size == level.words.size) {
                            DeskNotice("Уровень пройден. Прогресс сохранён на устройстве.")
                            // The next level is the one numbered one higher in the same theme.
                            // After the last level, next is null, so levelId becomes null and the
                            // screen goes back to the theme's level list.
                            val next = theme.levels.firstOrNull { it.number == level.number + 1 }
                            DeskAction(if (next != null) "Следующий уровень" else "Все уровни этой темы") {
                                levelId = next?.id
                                firstCell = null
                                hintCell = null
                                message = ""
                            }
                        }
                    }
                    // Reached when a paid theme is selected without PRO, whether or not a level id
                    // is still set. Stored progress is shown as kept, not erased.
                    theme != null && theme.paid && !paidUnlocked -> {
                        TextButton(onClick = {
                            themeId = null
                            levelId = null
                        }) { Text("← К темам") }
                        DeskNotice("${theme.title} входит в PRO. Бесплатные темы доступны без покупки. Ранее сохранённый "
                            + "прогресс остаётся в книге.")
                        DeskAction("Открыть панель PRO") { ProUi.show(activity) }
                    }
                    theme != null -> {
                        TextButton(onClick = {
                            themeId = null
                            levelId = null
                        }) { Text("← К темам") }
                        Text(theme.title, fontSize = 22.sp)
                        // The total of 20 is fixed text, not counted from theme.levels.
                        DeskNotice("Пройдено ${gridCompleted(book.document, theme)} из 20 уровней")
                        theme.levels.forEach { item ->
                            val score = gridFound(book.document, item.id).size
                            OutlinedButton(onClick = {
                                levelId = item.id
                                firstCell = null
                                hintCell = null
                                message = ""
                            }, Modifier.fillMaxWidth()) {
                                // A level is labelled as passed only when exactly 6 of its words
                                // are stored as found. Any other count is shown as "n of 6".
                                Text("Уровень ${item.number} · " + if (score == 6) "пройден" else "$score из 6 слов")
                            }
                        }
                    }
                    else -> {
                        // Every theme card opens through openTheme, so paid themes always go
                        // through the PRO guard.
                        DeskNotice("Три бесплатные темы — 60 уровней. Ещё семь тем и 140 уровней входят в PRO за 199 ₽ один раз.")
                        pack.themes.forEach { item ->
                            Card(
                                Modifier.fillMaxWidth().padding(vertical = 5.dp).clickable { openTheme(item) },
                            ) {
                                Column(Modifier.padding(14.dp)) {
                                    Text(item.title, fontSize = 20.sp)
                                    // Locked paid themes show a PRO label instead of a completion
                                    // count.
                                    Text(
                                        if (item.paid && !paidUnlocked) "20 уровней · PRO" else
                                            "20 уровней · пройдено ${gridCompleted(book.document, item)}",
                                        fontSize = 13.sp,
                                    )
                                }
                            }
                        }
                    }
                }
            }
            1 -> Column(Modifier.fillMaxWidth().weight(1f).verticalScroll(rememberScrollState())) {
                DeskNotice("На поле спрятаны шесть слов из списка. Нажмите первую букву, затем последнюю. Слово может "
                    + "идти по горизонтали, вертикали или диагонали — в обе стороны. Линия не изгибается.")
                DeskNotice("Буква Ё отличается от Е. Фоновые буквы могут образовывать другие слова; засчитываются только "
                    + "слова из списка текущего уровня. Подсказка бесплатно выделяет первую букву одного из ненайденных "
                    + "слов.")
                DeskNotice("Повторное прохождение доступно через «Заново». Уже пройденные уровни можно открывать сколько "
                    + "угодно. Прогресс сохраняется автоматически, если в приложении доступно место.")
                // Adds up completed levels across all themes, paid ones included, so progress kept
                // from a past purchase still counts.
                val completed = pack.themes.sumOf { gridCompleted(book.document, it) }
                Text("Всего пройдено: $completed из 200", fontSize = 18.sp,
                    modifier = Modifier.padding(vertical = 12.dp))
                DeskNotice("Игровые поля и словесные наборы подготовлены для этой игры. Здесь нет рейтинга других "
                    + "игроков, рекламы, игровых монет или платных подсказок.")
            }
            2 -> Column(Modifier.fillMaxWidth().weight(1f).verticalScroll(rememberScrollState())) {
                DeskNotice("60 уровней, подсказки, повторная игра и копия прогресса бесплатны. PRO добавляет семь тем: "
                    + "космос, город, путешествия, музыка, инструменты, цветы и море — ещё 140 уровней.")
                DeskAction("Сохранить копию прогресса JSON") {
                    // A failure in book.backup or the exporter shows a toast instead of crashing
                    // the tab.
                    runCatching {
                        exporter(DeskOutput("word-grid-progress.json", "application/json", book.backup()), false)
                    }.onFailure { deskToast(context, "Не удалось прочитать исходный файл прогресса") }
                }
                DeskAction("Импортировать копию прогресса", !book.locked) {
                    // Accepts several MIME types so that JSON files saved under a generic type can
                    // still be picked. The content is still parsed as JSON later.
                    importLauncher.launch(arrayOf("application/json", "text/plain", "application/octet-stream"))
                }
                DeskNotice("Импорт заменяет прогресс после подтверждения. Сначала сохраните текущую копию. Игровая копия "
                    + "не содержит покупки PRO: личная копия покупки сохраняется отдельно в панели оплаты.")
                DeskAction("Конфиденциальность игры") { openWordPage(context, "/word-grid-privacy") }
                DeskAction("Условия PRO") { openWordPage(context, "/terms?app=store.tastyplay.wordgrid") }
                Text("Поддержка: support@games.example\nВерсия 1.0.0. AndroidX и Jetpack Compose: Apache License 2.0.\n"
                    + "Игра не отправляет игровой прогресс разработчику.", fontSize = 13.sp,
                    modifier = Modifier.padding(vertical = 12.dp))
            }
        }
    }

    // Restart confirmation. Saving an empty set for this level id clears only its words.
    // Selection, hint and message are cleared only if the save succeeds, and the dialog closes
    // either way.
    pendingLevel?.let { value ->
        AlertDialog(
            onDismissRequest = { pendingLevel = null },
            title = { Text("Начать уровень заново?") },
            text = {
                Text("Найденные слова этого уровня будут убраны. Остальной прогресс, включая уже пройденные уровни, "
                    + "сохранится.")
            },
            confirmButton = {
                TextButton(onClick = {
                    if (book.save(gridSetFound(book.document, value.id, emptySet()))) {
                        firstCell = null
                        hintCell = null
                        message = ""
                    }
                    pendingLevel = null
                }) { Text("Начать заново") }
            },
            dismissButton = { TextButton(onClick = { pendingLevel = null }) { Text("Отмена") } },
        )
    }
    // Import confirmation. The staged copy replaces progress only through book.save. On success,
    // navigation goes back to the theme list, since the open theme or level may no longer match
    // the restored progress.
    pendingProgress?.let { progress ->
        AlertDialog(
            onDismissRequest = { pendingProgress = null },
            title = { Text("Восстановить прогресс поиска слов?") },
            text = { Text("Текущий прогресс будет заменён прогрессом из копии.") },
            confirmButton = {
                TextButton(onClick = {
                    if (book.save(progress)) {
                        themeId = null
                        levelId = null
                        firstCell = null
                        hintCell = null
                        message = ""
                        deskToast(context, "Прогресс восстановлен")
                    }
                    pendingProgress = null
                }) { Text("Заменить") }
            },
            dismissButton = { TextButton(onClick = { pendingProgress = null }) { Text("Отмена") } },
        )
    }
}

// First tap marks the start of a word, second tap checks the straight line between both cells.
internal fun cellPressed(
    level: GridLevel,
    book: DeskBook,
    theme: GridTheme,
    context: Context,
    activity: ComponentActivity,
    found: Set<String>,
    start: MutableState<GridCell?>,
    feedback: MutableState<String>,
    hint: MutableState<GridCell?>,
    cell: GridCell,
) {
    // The delegated locals write straight into the holders the composable renders from, so every
    // message set here shows on the next recomposition.
    var firstCell by start
    var hintCell by hint
    var message by feedback
    // Taps are ignored while the book is locked, even though the board also disables clicks in
    // that state.
    if (book.locked) return
    // Purchase state is checked again on each tap. It is not taken from the composable's cached
    // value, so a paid level opened before PRO lapsed opens the PRO panel instead of taking taps.
    if (theme.paid && !ProPurchase(context).active()) {
        ProUi.show(activity)
        return
    }
    val first = firstCell
    // The first tap only stores the start cell and asks for the last letter. No word is checked
    // yet.
    if (first == null) {
        firstCell = cell
        message = "Теперь нажмите последнюю букву"
        return
    }
    // The start is cleared before checking, so every second tap ends the selection whether it
    // matches or not, and the next tap starts fresh.
    firstCell = null
    // A null result from gridLine is treated as "not a straight line" and ends the attempt with a
    // message.
    val path = gridLine(first, cell, level.size)
    if (path == null) {
        message = "Выберите прямую горизонталь, вертикаль или диагональ"
        return
    }
    // Reads the letters along the path in tap order. Tapping from the last letter of CAT back to
    // the first gives "TAC", and reversing it matches CAT. If a word and its reverse are both
    // listed, the first one in the list wins.
    val selected = path.joinToString("") { level.rows[it.row][it.col].toString() }
    val word = level.words.firstOrNull { it == selected || it == selected.reversed() }
    if (word == null) {
        message = "На этой линии нет слова из списка"
        return
    }
    // A word that is already found is reported, and progress is not changed.
    if (found.contains(word)) {
        message = "Это слово уже найдено"
        return
    }
    // Adds the word to this level's found set and saves. The message and the hint are cleared only
    // when the save succeeds.
    if (book.save(gridSetFound(book.document, level.id, found + word))) {
        message = "Найдено: $word"
        hintCell = null
    }
}

@Composable
private fun LetterBoard(
    level: GridLevel,
    foundCells: Set<GridCell>,
    first: GridCell?,
    hint: GridCell?,
    enabled: Boolean,
    press: (GridCell) -> Unit,
) {
    // level.size is used for both rows and columns, so the board is square.
    BoxWithConstraints(Modifier.fillMaxWidth().padding(vertical = 7.dp)) {
        // Each cell gets an equal share of the available width. For example, 360dp across 12 cells
        // gives 30dp per cell.
        val cellSize = maxWidth / level.size
        Column(Modifier.fillMaxWidth()) {
            repeat(level.size) { row ->
                Row(verticalAlignment = Alignment.Top) {
                    repeat(level.size) { column ->
                        val cell = GridCell(row, column)
                        val letter = level.rows[row][column]
                        // Color precedence: the pending start cell beats the hint, the hint beats
                        // found cells, and any other cell gets the plain color. So a start cell
                        // that lies on a found word still shows as selected.
                        val background = when {
                            cell == first -> Color(0xFFE8B865)
                            cell == hint -> Color(0xFFF2D893)
                            foundCells.contains(cell) -> Color(0xFF70B8A3)
                            else -> Color(0xFFF4EACF)
                        }
                        Box(
                            contentAlignment = Alignment.Center,
                            modifier = Modifier.size(cellSize).padding(1.dp).background(background)
                                .semantics { contentDescription = "Буква $letter, строка ${row + 1}, столбец ${column + 1}" }
                                .clickable(enabled = enabled) { press(cell) },
                        ) {
                            // Font size grows with cell size but is capped at 20sp. A 30dp cell
                            // gives 0.53 × 30 = 15.9sp, and cells wider than about 37.7dp stay at
                            // 20sp.
                            Text(letter.toString(), color = Color(0xFF193F54),
                                fontSize = min(20f, 0.53f * cellSize.value).sp,
                                fontFamily = FontFamily.Monospace)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Builds the page address by adding path to a fixed prefix and opens it with ACTION_VIEW.
 */
private fun openWordPage(context: Context, path: String) {
    // If starting the activity throws, for example because no app can handle the view intent, a
    // toast is shown instead of crashing.
    runCatching {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://games.example/apps-pay$path")))
    }.onFailure { deskToast(context, "Не удалось открыть браузер") }
}
