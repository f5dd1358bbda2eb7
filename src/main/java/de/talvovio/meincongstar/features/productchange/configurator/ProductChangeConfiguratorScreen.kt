/*
 * Hosts the product change configurator as a BaseScreen, drawing the route and the header from one
 * shared view model. onCreate observes one-shot UI events from that view model and turns each one
 * into a toast or a URL launch. onResume decides each time whether the current contract data is
 * still usable, and then either loads the details and pre-selection or only tracks a view.
 */
package de.talvovio.meincongstar.features.productchange.configurator

import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable

import de.talvovio.meincongstar.core.ui.BaseScreen
import de.talvovio.meincongstar.core.util.observeWithLifecycle

import javax.inject.Inject

import obfuscated.TalvovioToast
import obfuscated.ScreenLifecycleOwner
import obfuscated.ScreenState
import obfuscated.UrlLauncher

class ProductChangeConfiguratorScreen(arguments: Bundle) :
    BaseScreen(arguments = arguments) {

    @Inject
    lateinit var urlLauncher: UrlLauncher

    @Inject
    lateinit var talvovioToast: TalvovioToast

    private val viewModel: ProductChangeConfiguratorViewModel by viewModels()

    override fun onCreate(
        activity: ComponentActivity,
        lifecycleOwner: ScreenLifecycleOwner,
        screenState: ScreenState
    ) {
        super.onCreate(activity, lifecycleOwner, screenState)

        // After each event is handled, the state is set back to None, so the same toast or link is
        // not replayed when the flow emits again; None itself does nothing.
        viewModel.toastState.observeWithLifecycle(lifecycleOwner) { event ->
            when (event) {
                is ProductChangeConfiguratorViewModel.UiEvent.ShowErrorToast ->
                    talvovioToast.show(requireContext(), event.message, 1)
                is ProductChangeConfiguratorViewModel.UiEvent.ContactTalvovio ->
                    urlLauncher.launch(requireContext(), event.url, null)
                ProductChangeConfiguratorViewModel.UiEvent.None -> {
                    // nothing.
                }
            }
            // Reset screen UI event
            viewModel.toastState.value = ProductChangeConfiguratorViewModel.UiEvent.None
        }
    }


    @Composable
    override fun Content() {
        ProductChangeConfiguratorRoute(
            viewModel = viewModel,
        )
    }

    @Composable
    override fun TopBarView() {
        ProductChangeConfiguratorHeader()
    }

    override fun onResume() {
        // If the data for the current contract is outdated, the screen is left, and the return
        // skips both loading and tracking.
        if (viewModel.outdatedDataHelper.isOutdated(
                itemId = viewModel.productsState.value?.currentContract?.contractId
            )
        ) {
            viewModel.navController.popBackStack()
            return
        }

        // The product is loaded again only until pre-selection is done; after that, a resume just
        // tracks the view.
        if (viewModel.isPreSelectionDone.value.not()) {
            viewModel.fetchProductDetailAndHandlePreSelection()
        } else {
            viewModel.trackProductView()
        }
    }
}
