/*
 * Holds one board position as a row and column index pair.
 */
package store.tastyplay.wordgrid

data class GridCell(val row: Int, val col: Int)
