/*
 * Hosts the Compose UI and registers itself with ProUi for as long as the activity lives.
 */
package store.tastyplay.wordgrid

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Installed before setContent, so a controller exists by the time the content first calls
        // ProUi.show for this activity.
        ProUi.install(this)
        setContent(content = MainScreenContent.appContent)
    }

    override fun onDestroy() {
        // Drops the map entry so ProUi stops holding this finished activity.
        ProUi.release(this)
        super.onDestroy()
    }
}
