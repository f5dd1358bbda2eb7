/*
 * Shows a fullscreen web page with one contract's order status and closes itself when the view
 * model asks it to. onCreate observes the view model's one-shot navigation flow, and Content
 * renders the view model's combined UI state. The web view reports its loading flag back into the
 * view model, and that flag feeds the same UI state again.
 */
package de.talvovio.meincongstar.features.orderstatus

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import de.talvovio.meincongstar.core.ui.BaseScreen
import de.talvovio.meincongstar.core.ui.components.fairtheme.contractselection.ContractSelectionHeader
import de.talvovio.meincongstar.core.ui.fairtheme.FairThemeContainer
import de.talvovio.meincongstar.core.util.observeWithLifecycle
import de.talvovio.meincongstar.core.webview.TalvovioWebView
import obfuscated.FairTheme
import obfuscated.ScreenLifecycleOwner as LifecycleOwner
import obfuscated.ScreenState

/**
 * A fullscreen Webview which displays the order status of a contract.
 */
class OrderStatusWebScreen(arguments: Bundle) : BaseScreen(arguments) {

    /**
     * This one instance serves both the navigation observer in onCreate and the state read in
     * Content.
     */
    private val viewModel: OrderStatusWebViewModel by viewModels()

    override fun onCreate(
        activity: ComponentActivity,
        lifecycleOwner: LifecycleOwner,
        screenState: ScreenState
    ) {
        // The base class handling runs before this screen registers its own observer.
        super.onCreate(activity, lifecycleOwner, screenState)

        viewModel.nextViewAction.observeWithLifecycle(lifecycleOwner) { nextViewAction ->
            when (nextViewAction) {
                is OrderStatusWebViewModel.NextViewAction.Finish -> handleBack()
                is OrderStatusWebViewModel.NextViewAction.None -> {}
            }
            // Setting the flow back to None after each action stops a stored Finish from calling
            // handleBack again, because a StateFlow replays its last value to any new collector.
            viewModel.nextViewAction.value = OrderStatusWebViewModel.NextViewAction.None
        }
    }

    @Composable
    override fun Content() {
        FairThemeContainer {
            Scaffold(
                modifier = Modifier
                    .fillMaxSize()
                    .testTag("order_status_web_screen"),
            ) { padding ->
                Column(Modifier.fillMaxSize().padding(padding)) {

                    // Content recomposes whenever the request, the loading flag or the contract id
                    // changes in the view model.
                    val contractOverviewUiState by viewModel.uiState.collectAsState()
                    // uiState's isLoading is true only while the page loads and a contract id is
                    // known, so the header shows only during that time.
                    if (contractOverviewUiState.isLoading) {
                        val contentPadding = FairTheme.spacing.contentPadding
                        ContractSelectionHeader(
                            Modifier.padding(start = contentPadding, top = contentPadding, end = contentPadding),
                            selectedContractId = contractOverviewUiState.contractId
                        )
                    }

                    // No web view is built until a request exists; in the lookup path that happens
                    // only after exactly one matching contract is found.
                    contractOverviewUiState.request?.let {
                        // Each loading callback writes into viewModel.isLoading, which flows back
                        // into uiState and shows or hides the header above; the url argument is
                        // not used.
                        TalvovioWebView(
                            it.url,
                            it.requiresWebToken
                        ) { url, isLoading ->
                            viewModel.isLoading.value = isLoading
                        }
                    }

                }
            }
        }
    }
}
