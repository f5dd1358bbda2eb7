/*
 * Hosts the address selection screen. It renders SelectAddressView, gives the screen's result
 * callback to its view model in onCreate, and reports the view model's tracking event on each
 * resume. The screen reports itself as not back-navigable.
 */
package de.talvovio.meincongstar.features.contactdata.addresscheck

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import obfuscated.ScreenLifecycleOwner as LifecycleOwner
import obfuscated.ScreenState
import de.talvovio.meincongstar.core.ui.BaseScreen

class SelectAddressScreen constructor(
    arguments: Bundle,
) : BaseScreen(
    arguments = arguments,
) {

    // back navigation is disabled on this screen
    override fun isBackNavigable(): Boolean = false

    private val viewModel: SelectAddressViewModel by viewModels()

    override fun onResume() {
        // Nothing is tracked when the view model holds no tracking event.
        viewModel.trackingViewEvent?.let {
            tracking.trackView(it)
        }
    }

    override fun onCreate(activity: ComponentActivity, lifecycleOwner: LifecycleOwner, resultCallback: ScreenState) {
        super.onCreate(activity, lifecycleOwner, resultCallback)
        // The view model's callback stays null until this runs, so onCreate must come before any
        // use of it.
        viewModel.resultCallback = resultCallback
    }

    companion object

    @Composable
    override fun Content() {
        // calling the top level composable responsible for the entire view
        SelectAddressView()
    }
}
