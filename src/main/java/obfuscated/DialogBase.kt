package obfuscated

import de.talvovio.meincongstar.features.dashboard.DashboardScreen
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * One of the dialogs the dashboard shows in turn (the DialogRepository picks it): [showDialog]
 * puts it over the dashboard, and [condition] is true while it is on screen.
 */
abstract class DialogBase {

    val showing = MutableStateFlow(false)

    open val condition: StateFlow<Boolean> = showing

    abstract fun showDialog(screen: DashboardScreen)
}
