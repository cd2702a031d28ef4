/*
 * Immutable description of a theme, including its paid flag and ordered levels.
 */
package store.tastyplay.wordgrid

data class GridTheme(val id: String, val title: String, val paid: Boolean, val levels: List<GridLevel>)
