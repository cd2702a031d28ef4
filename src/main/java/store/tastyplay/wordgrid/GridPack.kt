/*
 * Holds all themes plus their levels indexed by id; on duplicate ids, the later level wins.
 */
package store.tastyplay.wordgrid

data class GridPack(val themes: List<GridTheme>) {
    val levels: Map<String, GridLevel> =
        themes.flatMap(GridTheme::levels).associateBy(GridLevel::id)
}
