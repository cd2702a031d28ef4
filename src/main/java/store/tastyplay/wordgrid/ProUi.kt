/*
 * Keeps one ProController per installed activity and runs PRO-only actions only after a purchase
 * check, otherwise showing a toast and the controller.
 */
package store.tastyplay.wordgrid

import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.compose.runtime.mutableIntStateOf
import java.util.concurrent.ConcurrentHashMap

object ProUi {

    /**
     * Compose int state, so composables that read revision recompose when it is assigned.
     */
    private val revisionState = mutableIntStateOf(0)
    var revision: Int
        get() = revisionState.intValue
        set(value) { revisionState.intValue = value }

    private val controllers = ConcurrentHashMap<ComponentActivity, ProController>()

    fun install(activity: ComponentActivity) {
        // Repeated install calls keep the existing controller instead of replacing it.
        if (!controllers.containsKey(activity)) {
            controllers[activity] = ProController(activity)
        }
    }

    fun release(activity: ComponentActivity) {
        controllers.remove(activity)
    }

    fun show(activity: ComponentActivity) {
        // Does nothing if the activity was never installed or was already released.
        controllers[activity]?.show()
    }

    fun guard(activity: ComponentActivity, scope: String, action: () -> Unit) {
        // A new ProPurchase is built on each call, so the check never reuses an earlier result.
        if (ProPurchase(activity).active()) {
            action()
            return
        }
        // The action is not run; the toast appears before the controller is shown.
        Toast.makeText(activity, "$scope — функция PRO", Toast.LENGTH_LONG).show()
        show(activity)
    }
}
