// Stand-in for the PRO billing panel, which is not rebuilt here: a plain dialog that unlocks nothing.
package store.tastyplay.wordgrid

import android.app.AlertDialog
import androidx.activity.ComponentActivity

class ProController(private val activity: ComponentActivity) {
    fun show() {
        AlertDialog.Builder(activity)
            .setTitle("Word Grid PRO")
            .setMessage("PRO: семь тем и 140 уровней за 199 ₽. В этой сборке покупка недоступна.")
            .setPositiveButton("Закрыть", null)
            .show()
    }
}
