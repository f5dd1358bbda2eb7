/*
 * Decides where the product-change flow starts by fetching starter data and turning the answer
 * into navigation, a refusal message or a retryable load failure. Four flows, namely the loading
 * flag, the load-failure dialog, the refusal and the product id, are combined into one
 * ProductChangeUiState for the view. navigationEvent is a separate flow: the view writes to it for
 * finish and browser requests, and fetchProductChange writes to it for forward navigation. The
 * class never calls fetchProductChange itself, so a caller has to start the first fetch.
 */
package de.talvovio.meincongstar.features.productchange.starter

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import de.talvovio.meincongstar.core.ui.components.DialogState
import de.talvovio.meincongstar.core.util.combineStates as combineStates4
import de.talvovio.meincongstar.core.util.createActionWithProgress
import de.talvovio.meincongstar.features.productchange.data.ProductChangeRepository
import de.talvovio.penny.R
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import obfuscated.AppLogger
import obfuscated.BaseViewModel
import obfuscated.DialogButton
import obfuscated.ProductChangeError
import obfuscated.ProductChangeUiState

class ProductChangeStarterViewModel @Inject constructor(
    private val productChangeRepository: de.talvovio.meincongstar.features.productchange.data.ProductChangeRepository,
    private val savedStateHandle: SavedStateHandle,
) : BaseViewModel() {

    /**
     * navigationEvent is a StateFlow, so it keeps only the latest event, and setting a value equal
     * to the current one, such as Finish twice, emits only once.
     */
    sealed class NavigationEvent {
        data object None : NavigationEvent()
        data object Finish : NavigationEvent()
        data class OpenExternalBrowser(val url: String) : NavigationEvent()
        data class NavigateAndFinish(val path: String, val arguments: Bundle) : NavigationEvent()
    }

    /**
     * This is the shared loading flag that feeds isLoading in uiState; shouldShowSkeleton returns
     * this same instance, and the view hands it back into fetchProductChange on retry.
     */
    val skeletonOrProgress = MutableStateFlow(false)
    val shouldShowSkeleton get() = skeletonOrProgress
    val navigationEvent = MutableStateFlow<NavigationEvent>(NavigationEvent.None)
    /**
     * Read once at construction; when the key is missing the value is null and hasProductId
     * becomes false.
     */
    private val productId = MutableStateFlow(savedStateHandle.get<String?>("productId"))
    private val errorDialog = MutableStateFlow<ProductChangeError?>(null)
    /**
     * Load failures are kept here, apart from business refusals in errorDialog, because the view
     * shows the two in different ways.
     */
    private val dialogState = MutableStateFlow<DialogState.ErrorDialogState?>(null)

    // An explicit dialog wins; otherwise the state follows loading and error flags
    val uiState: StateFlow<ProductChangeUiState> =
        combineStates4(skeletonOrProgress, dialogState, errorDialog, productId) { isLoading, currentDialogState, err, pId ->
            ProductChangeUiState(
                dialogState = currentDialogState ?: if (isLoading) DialogState.ContentState() else if (err != null) DialogState.DialogHidden else DialogState.EmptyState,
                errorDialog = err,
                hasProductId = pId != null,
            )
        }

    fun fetchProductChange(skeletonOrProgress: MutableStateFlow<Boolean>) {
        // Exceptions in this block reach onError, which logs them and sets an ErrorDialogState; in
        // uiState that state overrides the loading flag, and its buttons send OnLoadRetryClick or
        // OnLoadCancelClick.
        createActionWithProgress(skeletonOrProgress) {
            // Clearing the old failure dialog first means a retry hides it once the new attempt
            // begins.
            dialogState.value = null
            val starterData = productChangeRepository.fetchProductChangeStarterData()
            val successorContract = starterData.successorContract
            val productChangeIsAllowed = starterData.isProductChangeAllowed
            // Example: allowed=false with a successor contract leads to the in-progress screen,
            // allowed=true leads to the configurator, and allowed=false with no successor falls
            // through to the refusal branch.
            if (!productChangeIsAllowed && successorContract != null) {
                val arguments = Bundle().apply {
                    putParcelable("argumentSuccessorContract", successorContract)
                }

                navigationEvent.value = NavigationEvent.NavigateAndFinish(
                    path = "product_change_in_progress",
                    arguments = arguments
                )

            } else if (productChangeIsAllowed) {
                val arguments = Bundle().apply {
                    // productId is read again from saved state, not from the productId flow; if
                    // the key is missing, a null string goes into the bundle.
                    putString("productId", savedStateHandle.get<String?>("productId"))
                    val optionIds = savedStateHandle.get<ArrayList<String>?>("optionIds")
                    if (optionIds != null) {
                        putStringArrayList("optionIds", optionIds)
                    }
                }

                navigationEvent.value = NavigationEvent.NavigateAndFinish(
                    path = "product_change",
                    arguments = arguments
                )
            } else {
                // With loading finished and no failure dialog, setting this makes uiState report
                // DialogHidden, and the view then draws its own refusal dialog from this message
                // and URL.
                errorDialog.value = ProductChangeError(
                    message = starterData.resultMessage,
                    additionalInformationURL = starterData.additionalInformationURL
                )
            }
        }.apply { onError = {
            AppLogger.logError(it, "Error while starting product change")

            dialogState.value = DialogState.ErrorDialogState(
                text = R.string.error_dialog_message,
                positiveButton = DialogButton(onClick = ProductChangeEvent.OnLoadRetryClick),
                negativeButton = DialogButton(onClick = ProductChangeEvent.OnLoadCancelClick)
            )
        } }.launchIn(viewModelScope, false)
    }

    companion object
}
