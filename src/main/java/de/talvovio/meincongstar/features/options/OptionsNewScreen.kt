/*
 * Presents the options screen: on each resume it sends a view tracking event and reloads the
 * options through the view model, and its content renders OptionsView from that same view model
 * beneath a titled toolbar.
 */
package de.talvovio.meincongstar.features.options

import android.os.Bundle
import androidx.compose.runtime.Composable
import de.talvovio.meincongstar.core.ui.BaseScreen
import de.talvovio.meincongstar.core.ui.components.fairtheme.toolbar.Toolbar
import de.talvovio.penny.R

class OptionsNewScreen(arguments: Bundle) : BaseScreen(arguments) {
    private val viewModel by viewModels<OptionsViewModel>()
    override fun onResume() {
        viewModel.tracking.trackViewEventWithParams(listOf("vertrag", "optionen", "Optionsmanagement"))
        // Starts loading the options with a progress indicator and error handling
        viewModel.loadData()
    }

    @Composable
    override fun Content() {
        // OptionsView receives the instance that onResume loads into, so it shows the data loaded
        // there.
        OptionsView(viewModel = viewModel)
    }

    @Composable
    override fun TopBarView() {
        Toolbar(R.string.options_title_action_bar)
    }
}
