package obfuscated

import android.app.Activity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import de.talvovio.injection.Injector

/**
 * Cleans up a screen's injection scope when the lifecycle it observes is destroyed.
 */
class ContainerLifecycleObserver(private val injector: Injector) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            source.lifecycle.removeObserver(this)
            injector.cleanup()
        }
    }
}

/**
 * Hides the soft keyboard of [activity]; the activity itself stays, as the app's one host of its
 * screens.
 */
fun finishActivitySafely(activity: Activity) = activity.hideKeyboard()
