/*
 * Reads the bundled level asset into a GridPack and rejects any content that differs from the
 * fixed layout: ten themes of twenty ten-by-ten levels, each with six words. Player progress is a
 * separate JSON object whose "found" map holds, per level id, the words found so far. gridSeed
 * creates it, gridProgressValid checks it against a loaded pack, gridFound and gridCompleted read
 * it, and gridSetFound returns an updated copy instead of changing its input. gridLine turns a
 * drag between two cells into the straight run of cells it covers.
 */
package store.tastyplay.wordgrid

import android.content.Context
import java.io.ByteArrayOutputStream
import kotlin.math.abs
import kotlin.math.max
import org.json.JSONArray
import org.json.JSONObject

/**
 * Each require throws IllegalArgumentException on a mismatch, so one bad field fails the whole
 * load rather than yielding a partial pack.
 */
fun loadGridPack(context: Context): GridPack {
    val bytes = context.assets.open("levels-v1.json").use { stream ->
        val out = ByteArrayOutputStream()
        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
        while (true) {
            val read = stream.read(buffer)
            if (read < 0) break
            // The size is checked before each chunk is written, so an asset over 1,000,000 bytes
            // fails without being buffered in full.
            require(out.size() + read <= 1000000)
            out.write(buffer, 0, read)
        }
        out.toByteArray()
    }
    val content = JSONObject(String(bytes, Charsets.UTF_8))
    require(content.getString("format") == "word-grid-content-v1" && content.getInt("packVersion") == 1)
    val themes = content.getJSONArray("themes").let { array ->
        (0 until array.length()).map { index ->
            val json = array.getJSONObject(index)
            val levels = json.getJSONArray("levels").let { source ->
                (0 until source.length()).map { level ->
                    val item = source.getJSONObject(level)
                    val size = item.getInt("size")
                    require(size == 10)
                    val rows = item.getJSONArray("grid").strings()
                    require(rows.size == size && rows.all { it.length == size })
                    val words = item.getJSONArray("words").strings()
                    require(words.size == 6 && words.distinct().size == 6)
                    // A linked map keeps placements in file order; a word placed twice keeps only
                    // its last path.
                    val paths = linkedMapOf<String, List<GridCell>>()
                    val placements = item.getJSONArray("placements")
                    for (placement in 0 until placements.length()) {
                        val raw = placements.getJSONObject(placement)
                        val word = raw.getString("word")
                        val cells = raw.getJSONArray("cells").let { list ->
                            (0 until list.length()).map { cell ->
                                val pair = list.getJSONArray(cell)
                                GridCell(pair.getInt(0), pair.getInt(1))
                            }
                        }
                        // Together with the key-set check after the loop, this means every listed
                        // word has a placement and no placement names an unlisted word.
                        require(word in words && cells.size == word.length)
                        require(cells.all { it.row in 0 until size && it.col in 0 until size })
                        // The placed cells must spell the word on the grid.
                        require(cells.map { rows[it.row][it.col] }.joinToString("") == word)
                        paths[word] = cells
                    }
                    require(paths.keys == words.toSet())
                    GridLevel(item.getString("id"), item.getInt("number"), size, rows, words, paths)
                }
            }
            require(levels.size == 20)
            GridTheme(json.getString("id"), json.getString("title"), json.getBoolean("paid"), levels)
        }
    }
    // Three free and seven paid themes of twenty levels give 200 levels. associateBy in GridPack
    // keeps one level per id, so the count check on the result rejects duplicate level ids.
    require(themes.size == 10 && themes.count { !it.paid } == 3 && themes.count { it.paid } == 7)
    return GridPack(themes).also { require(it.levels.size == 200) }
}

private fun JSONArray.strings(): List<String> = (0 until length()).map { getString(it) }

fun gridSeed(): JSONObject = JSONObject()
    .put("schema", 1)
    .put("format", "word-grid-progress-v1")
    .put("found", JSONObject())

/**
 * Returns normally only if the book is valid and throws on the first problem. Problems are an
 * unknown level id, more than six words, a repeated word, or a word that is not in that level.
 */
fun gridProgressValid(book: JSONObject, pack: GridPack) {
    require(book.getInt("schema") == 1 && book.getString("format") == "word-grid-progress-v1")
    val found = book.getJSONObject("found")
    require(found.length() <= 200)
    val ids = found.keys()
    while (ids.hasNext()) {
        val id = ids.next()
        val level = pack.levels[id] ?: error("Уровень из другой версии игры")
        val words = found.getJSONArray(id).strings()
        require(words.size <= 6 && words.distinct().size == words.size && words.all { it in level.words })
    }
}

/**
 * A level with no entry yields an empty set.
 */
fun gridFound(book: JSONObject, id: String): Set<String> =
    book.getJSONObject("found").optJSONArray(id)?.strings()?.toSet().orEmpty()

/**
 * Size equality means complete only because validation allows nothing but distinct words of that
 * level.
 */
fun gridCompleted(book: JSONObject, theme: GridTheme): Int =
    theme.levels.count { gridFound(book, it.id).size == it.words.size }

fun gridSetFound(book: JSONObject, id: String, words: Set<String>): JSONObject {
    // The round trip through toString makes a deep copy, so the caller's book stays unchanged. The
    // put then replaces any earlier list for id.
    val next = JSONObject(book.toString())
    val found = next.getJSONObject("found")
    found.put(id, JSONArray().also { array -> words.forEach(array::put) })
    return next
}

/**
 * Cells of the straight horizontal, vertical or diagonal line from [start] to [end],
 * or null when the two cells are not on such a line or the line leaves the board.
 */
fun gridLine(start: GridCell, end: GridCell, size: Int): List<GridCell>? {
    val row = end.row - start.row
    val col = end.col - start.col
    if (row == 0 && col == 0) return listOf(start)
    // For example, (1,1) to (2,3) gives row 1 and col 2, which is not a straight line, so the
    // result is null.
    if (row != 0 && col != 0 && abs(row) != abs(col)) return null
    val steps = max(abs(row), abs(col)) + 1
    val rowStep = row.compareTo(0)
    val colStep = col.compareTo(0)
    // For example, (2,3) to (5,0) gives steps 4, rowStep 1 and colStep -1, so the cells are (2,3),
    // (3,2), (4,1), (5,0).
    val out = (0 until steps).map { GridCell(start.row + rowStep * it, start.col + colStep * it) }
    // Inner cells lie between the endpoints, so this fails only when start or end is off the
    // board.
    return out.takeIf { path -> path.all { it.row in 0 until size && it.col in 0 until size } }
}
