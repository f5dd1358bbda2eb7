/*
 * Builds the state for the product-change confirmation screen from two sources. The first is the
 * successor contract stored in SavedStateHandle, and the second is the flow of the currently
 * selected contract. The number text and the next-step list are each derived from the contract
 * flow with mapState. combineStates then merges them into uiState and adds the tariff text. The
 * successor contract is read only once, when the view model is constructed, so later changes to
 * the saved state do not reach the screen. The single view event pops the navigation back stack.
 */
package de.talvovio.meincongstar.features.productchange.orderstatus

import android.content.res.Resources
import androidx.lifecycle.SavedStateHandle
import de.talvovio.libs.navigation.NavController
import de.talvovio.meincongstar.core.models.contracts.SelectedContractRepository
import de.talvovio.meincongstar.core.util.DerivedStateFlow
import de.talvovio.meincongstar.core.util.mapState
import de.talvovio.meincongstar.core.util.combineStates
import de.talvovio.meincongstar.features.productchange.data.ProductChangeData
import de.talvovio.meincongstar.features.productchange.shoppingcart.displayNumberSpaced
import de.talvovio.meincongstar.features.productchange.shoppingcart.tariffName
import de.talvovio.penny.R
import javax.inject.Inject
import obfuscated.BaseViewModel
import obfuscated.Contract
import obfuscated.ProductTrackingHelper

class ProductChangeOrderStatusViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    selectedContractRepository: SelectedContractRepository,
    private val resources: Resources,
    val navController: NavController,
    private val productChangeTrackingHelper: ProductTrackingHelper
) : BaseViewModel() {

    /**
     * Keys for reading from SavedStateHandle. If nothing is stored under a key, the matching
     * property below is null.
     */
    private val argumentSuccessorContract: String = "argumentSuccessorContract"
    private val argumentProductChangeSuccessTrackingData: String =
        "argumentProductChangeSuccessTrackingData"

    /**
     * If this is null, numberDescription falls back to the generic text, and the tariff and start
     * date are passed to their format strings as null.
     */
    val successorContract: ProductChangeData.SuccessorContract? =
        savedStateHandle[argumentSuccessorContract]

    private val contractFlow: DerivedStateFlow<Contract?> =
        selectedContractRepository.getSelectedContractFlow()

    val successTrackingData: ProductTrackingHelper.ProductChangeTrackingData? =
        savedStateHandle[argumentProductChangeSuccessTrackingData]

    /**
     * The number text needs both parts. If the selected contract has a display number and the
     * successor has a name, both fill the number resource. If either is null, for example when no
     * contract is selected, the fallback resource is used.
     */
    private val numberDescription: DerivedStateFlow<String> =
        contractFlow.mapState { selectedContract ->
            val displayNumberSpaced = selectedContract?.displayNumberSpaced
            val newNumber = successorContract?.name
            if (displayNumberSpaced != null && newNumber != null) {
                resources.getString(
                    R.string.product_change_order_status_description_number,
                    displayNumberSpaced,
                    newNumber
                )
            } else {
                resources.getString(R.string.product_change_order_status_description_fallback)
            }
        }

    /**
     * The list always has exactly three steps, whatever is null. Only the first two steps use
     * format arguments: the current display number and the successor's start date.
     */
    private val nextSteps: DerivedStateFlow<List<ProductChangeOrderStatusUiState.ProductChangeOrderStatusStep>> =
        contractFlow.mapState { contract ->
            val displayNumberSpaced = contract?.displayNumberSpaced
            val startDate = successorContract?.startDate
            listOf(
                ProductChangeOrderStatusUiState.ProductChangeOrderStatusStep(
                    description = resources.getString(
                        R.string.product_change_order_status_bullets_order_confirmation_description,
                        displayNumberSpaced
                    )
                ),
                ProductChangeOrderStatusUiState.ProductChangeOrderStatusStep(
                    description = resources.getString(
                        R.string.product_change_order_status_bullets_date_description,
                        startDate
                    )
                ),
                ProductChangeOrderStatusUiState.ProductChangeOrderStatusStep(
                    description = resources.getString(
                        R.string.product_change_order_status_bullets_termination_description
                    )
                )
            )
        }

    /**
     * The result is recomputed whenever either derived flow emits. Both derived flows come from
     * contractFlow, so in practice a change of the selected contract drives every update. The
     * tariff text is rebuilt each time from the fixed successorContract.
     */
    val uiState: DerivedStateFlow<ProductChangeOrderStatusUiState> =
        combineStates(numberDescription, nextSteps) { numberDescription, nextSteps ->
            val tariffName = successorContract?.tariffName
            ProductChangeOrderStatusUiState(
                numberDescription = numberDescription,
                tariffDescription = resources.getString(
                    R.string.product_change_order_status_description_tariff,
                    tariffName
                ),
                nextSteps = nextSteps
            )
        }

    /**
     * Gives read access to the injected tracking helper without exposing the constructor property.
     */
    val trackingHelper get() = productChangeTrackingHelper

    /**
     * The when covers every ProductChangeOrderStatusViewEvent, and OnButtonClick is the only event
     * it handles here.
     */
    fun handleViewEvent(event: ProductChangeOrderStatusViewEvent) {
        when (event) {
            ProductChangeOrderStatusViewEvent.OnButtonClick -> {
                // Popping the back stack leaves the confirmation screen. No state is reset first.
                navController.popBackStack()
            }
        }
    }
}
