package de.talvovio.meincongstar.testing

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.test.runner.intent.IntentCallback
import androidx.test.runner.intent.IntentMonitorRegistry
import java.util.concurrent.CopyOnWriteArrayList
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Opens the activities the app started since, as the phone does (a link goes to the activity
 * of the app whose intent filter takes it), and returns them in order.
 */
fun followStartedActivities(): List<Activity> {
    val application = RuntimeEnvironment.getApplication()
    val opened = mutableListOf<Activity>()
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        val intent = shadowOf(application).nextStartedActivity ?: return opened
        if (intent.component == null) {
            application.packageManager.resolveActivity(intent, 0)?.activityInfo?.let { intent.setClassName(it.packageName, it.name) }
        }
        // An intent no activity of the app takes (another app's) opens nothing here.
        val component = intent.component?.takeIf { it.packageName == application.packageName }
        if (component == null) {
            outsideIntents += intent
            continue
        }
        @Suppress("UNCHECKED_CAST")
        opened += Robolectric.buildActivity(Class.forName(component.className) as Class<out Activity>, intent).setup().get()
    }
}

/** The intents another app would take (a web page, a mail), in the order the app started them. */
val outsideIntents = mutableListOf<android.content.Intent>()

/**
 * Collects the intents the app starts from now on, from any thread. The monitor holds its
 * callbacks only weakly, so a collected callback would miss them: each is kept here.
 */
fun recordStartedIntents(): List<Intent> {
    val started = CopyOnWriteArrayList<Intent>()
    val callback = IntentCallback { started += it }
    keptCallbacks += callback
    IntentMonitorRegistry.getInstance().addIntentCallback(callback)
    return started
}

private val keptCallbacks = mutableListOf<IntentCallback>()
