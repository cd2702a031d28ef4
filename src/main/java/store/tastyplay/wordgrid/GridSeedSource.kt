/*
 * Exposes gridSeed as a singleton no-argument function returning JSONObject.
 */
package store.tastyplay.wordgrid

import org.json.JSONObject

internal object GridSeedSource : () -> JSONObject {
    /**
     * Each call runs gridSeed again rather than caching a result.
     */
    override fun invoke(): JSONObject = gridSeed()
}
