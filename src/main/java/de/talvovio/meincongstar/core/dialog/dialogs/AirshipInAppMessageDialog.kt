/*
 * Base for dialogs delivered through Airship in-app automation, each tagged by a key used in logs
 * and analytics. Every subclass shares one companion visibility flow, which the listener
 * registered in showDialog sets as messages appear and finish.
 */
package de.talvovio.meincongstar.core.dialog.dialogs

import com.urbanairship.automation.InAppAutomation
import de.talvovio.meincongstar.features.dashboard.DashboardScreen
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import obfuscated.AnalyticsTracker
import obfuscated.AppLogger
import obfuscated.DialogBase

abstract class AirshipInAppMessageDialog(private val key: String) : DialogBase() {

    private var shown = false

    companion object {
        val visible =
            MutableStateFlow(false)

        // The in-app message listener is registered only once for all dialogs.
        private val shownOnce = AtomicBoolean(false)
    }

    /**
     * Every subclass shares this flow, so one displayed message makes all of them report true.
     */
    override val condition: StateFlow<Boolean> = visible

    override fun showDialog(screen: DashboardScreen) {
        AppLogger.info("AIRSHIP: In-app-automation shows dialog for: $key (logged in AirshipInAppMessageDialog showDialog)")
        // A repeat call on the same instance returns before tracking, so each instance tracks its
        // key once.
        if (shown) {
            return
        }
        shown = true

        if (!shownOnce.getAndSet(true)) {
            InAppAutomation.shared().inAppMessageManager.addListener(DialogMessageListener())
        }

        AnalyticsTracker.trackDialog(key)
    }
}
