/*
 * One puzzle: its letter rows, the words to find, and each word's cells.
 */
package store.tastyplay.wordgrid

data class GridLevel(
    val id: String,
    val number: Int,
    val size: Int,
    val rows: List<String>,
    val words: List<String>,
    val paths: Map<String, List<GridCell>>,
)
