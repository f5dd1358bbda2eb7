/*
 * Shows the product-change starter screen and sends the user's events back to the view model. The
 * first overload collects the view model's uiState and turns each ProductChangeEvent into either a
 * navigation request or a retried fetch. The second overload draws a progress layout around a
 * skeleton and, when the state carries an error, an error dialog. Control moves in a loop: the
 * dialog buttons call onEvent, the first overload updates the view model's flows, and the new
 * state recomposes the second overload.
 */
package de.talvovio.meincongstar.features.productchange.starter

import android.annotation.SuppressLint
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.res.stringResource
import de.talvovio.meincongstar.core.ui.components.ProgressLayout
import de.talvovio.meincongstar.core.ui.components.fairtheme.dialog.FairThemeDialog
import de.talvovio.meincongstar.core.ui.fairtheme.FairThemeContainer
import de.talvovio.meincongstar.features.productchange.configurator.ProductChangeConfiguratorSkeleton
import de.talvovio.penny.R
import obfuscated.ProductChangeUiState

@Composable
fun ProductChangeStarterView(
    viewModel: ProductChangeStarterViewModel,
) {
    // collectAsState reads the StateFlow again on every emission, so any change to the combined
    // view-model state recomposes the stateless overload.
    val uiState = viewModel.uiState.collectAsState().value

    ProductChangeStarterView(uiState) { event ->
        when {
            // Confirming the error dialog and cancelling a failed load both end the screen the
            // same way; this only sets a flow, and whatever observes navigationEvent does the
            // navigating.
            event == ProductChangeEvent.OnFinishClick || event == ProductChangeEvent.OnLoadCancelClick ->
                viewModel.navigationEvent.value = ProductChangeStarterViewModel.NavigationEvent.Finish

            // Retry passes the view model's own loading flow, so the repeated fetch reports to the
            // same flag that uiState reads.
            event == ProductChangeEvent.OnLoadRetryClick ->
                viewModel.fetchProductChange(viewModel.skeletonOrProgress)

            // The when has no else branch, so any event that matches no branch is ignored.
            event is ProductChangeEvent.OnOpenExternalBrowser ->
                viewModel.navigationEvent.value =
                    ProductChangeStarterViewModel.NavigationEvent.OpenExternalBrowser(event.url)
        }
    }
}

@Composable
@SuppressLint("UnusedMaterialScaffoldPaddingParameter")
fun ProductChangeStarterView(
    uiState: ProductChangeUiState,
    onEvent: (ProductChangeEvent) -> Unit
) {
    FairThemeContainer {
        // The layout gets the same onEvent as the dialog below, so events it raises take the same
        // route through the first overload.
        ProgressLayout(
            progressState = uiState.dialogState,
            onEvent = onEvent,
        ) {
                // The starter shows nothing but the skeleton of the screen it leads to.
                if (uiState.hasProductId) {
                    ProductChangeConfiguratorSkeleton()
                } else {
                    ProductChangeStarterSkeleton()
                }
                val errorModel = uiState.errorDialog
                if (errorModel != null) {
                    val message = errorModel.message ?: stringResource(R.string.product_change_error_pop_up_message)

                    // Falls back to a resource string when the backend sends no link
                    val additionalInformationURL = errorModel.additionalInformationURL
                        ?: stringResource(R.string.product_change_more_information)

                    // Both lambdas capture values that are already resolved, so the link that
                    // opens is the backend URL, or the resource string when that URL is null.
                    val positiveAction: () -> Unit = { onEvent(ProductChangeEvent.OnFinishClick) }
                    val additionalAction: () -> Unit = { onEvent(ProductChangeEvent.OnOpenExternalBrowser(additionalInformationURL)) }

                    // With the negative button hidden, only the positive and additional buttons
                    // can raise events.
                    // The second button is the one for more information.
                    FairThemeDialog(
                        text = message,
                        title = R.string.product_change_error_pop_up_title,
                        confirmTextId = R.string.product_change_error_pop_up_positive_button,
                        cancelTextId = R.string.product_change_error_pop_up_negative_button,
                        onConfirm = positiveAction,
                        onCancel = additionalAction,
                    )
                }
        }
    }
}
