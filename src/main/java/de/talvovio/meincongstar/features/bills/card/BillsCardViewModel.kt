/*
 * Loads the selected contract's bills and turns them into one card state that shows the first
 * bill's month and price plus a five-month chart. refreshSelectedContract writes either a
 * filtered, descending bill list or an error into billsState and errorState. uiState combines
 * those two flows with skeleton visibility and the prepaid flag into a single BillsCardUiState.
 * For prepaid contracts the card is hidden, refreshes return early and isAvailable reports false.
 * When there are neither bills nor an error, computing uiState itself launches a refresh and shows
 * Loading.
 */
package de.talvovio.meincongstar.features.bills.card

import de.talvovio.libs.navigation.NavController
import de.talvovio.meincongstar.core.domain.ProductType
import de.talvovio.meincongstar.core.models.contracts.SelectedContractRepository
import de.talvovio.meincongstar.core.ui.components.SkeletonHandler
import de.talvovio.meincongstar.core.ui.components.fairprice.FairPriceTextStyles
import de.talvovio.meincongstar.core.ui.components.fairprice.FairPriceViewModel
import de.talvovio.meincongstar.core.ui.components.fairprice.FairPriceViewUiState
import de.talvovio.meincongstar.core.util.mapState
import de.talvovio.meincongstar.features.bills.BillsRepository
import de.talvovio.meincongstar.features.bills.mars.BillType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewModelScope
import de.talvovio.penny.R
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import obfuscated.AppLogger
import obfuscated.BaseViewModel
import obfuscated.Bill
import obfuscated.BillMonth
import obfuscated.CardViewModel
import obfuscated.DateFormatter
import obfuscated.splitIntoIntegerAndDecimalParts

class BillsCardViewModel @Inject constructor(
    val navController: NavController,
    private val billsRepository: BillsRepository,
    val skeletonHandler: SkeletonHandler,
    selectedContractRepository: SelectedContractRepository
) : BaseViewModel(), CardViewModel {

    override fun setLoading(isLoading: Boolean) {
        skeletonHandler.loading.value = isLoading
    }

    override suspend fun refreshSelectedContract(isUserRequest: Boolean) {
        // For prepaid contracts nothing is loaded, so billsState and errorState keep whatever
        // values they already had.
        if (isPrepaidContract.value) {
            return
        }
        try {
            // Itemized statements are dropped and the rest are sorted by Bill's own ordering,
            // reversed, so the first element is the one uiState treats as the last bill.
            val bills = billsRepository.getBills(isUserRequest)
                .filter { bill -> bill.type != BillType.ITEMIZED_STATEMENT }
                .sortedWith(reverseOrder()) // sort bills in descending order

            // An empty result clears the list and sets an error with only a subtitle, while
            // skeletonHandler.hasData is left unchanged.
            if (bills.isEmpty()) {
                billsState.value = emptyList()
                errorState.value = BillsCardUiState.Error(
                    titleResId = null,
                    subtitleResId = R.string.bills_card_list_empty
                )
                return
            }
            billsState.value = bills
            skeletonHandler.hasData.value = true
        } catch (e: Exception) {
            // Any exception from loading, filtering or sorting clears the list, sets an error with
            // both a title and a subtitle, and marks the skeleton as having no data.
            billsState.value = emptyList()
            errorState.value = BillsCardUiState.Error(
                titleResId = R.string.bills_error_title,
                subtitleResId = R.string.bills_error_subttitle
            )
            skeletonHandler.hasData.value = false
        }
    }

    /**
     * This is true only when the selected contract's product type is prepaid, so a null contract
     * or product yields false.
     */
    val isPrepaidContract =
        selectedContractRepository.getSelectedContractFlow().mapState { contract ->
            contract?.product?.productType == ProductType.PRE_PAID
        }

    /**
     * isPrepaidContract, errorState and billsState must stay declared above uiState, because its
     * combine reads them while the object is being constructed.
     */
    val errorState = MutableStateFlow<BillsCardUiState.Error?>(null)
    val billsState = MutableStateFlow<List<Bill>>(emptyList())

    /**
     * Cases are checked in priority order: prepaid hides the card, a visible skeleton shows
     * Loading, and then bills win over a stored error. stateIn starts collecting eagerly with
     * Hidden as the initial value.
     */
    val uiState = combine(
        skeletonHandler.skeletonVisible(),
        isPrepaidContract,
        billsState,
        errorState
    ) { isLoading, isPrepaidContract, bills, error ->

        if (isPrepaidContract) {
            return@combine BillsCardUiState.Hidden
        }

        if (isLoading) {
            return@combine BillsCardUiState.Loading
        }

        if (bills.isNotEmpty()) {
            val lastBill = bills.first()

            val lastBillMonthName =
                "${lastBill.month.format(DateFormatter.monthFormatter)} ${lastBill.month.format(DateFormatter.yearFormatter)}"

            val lastBillPrice = lastBill.amount
            // A null amount is treated as 0.0; if splitting fails, the error is logged and both
            // price parts are empty strings.
            val lastBillPriceParts: Pair<String, String> = try {
                splitIntoIntegerAndDecimalParts(lastBillPrice ?: 0.0)
            } catch (e: Exception) {
                AppLogger.e(e, "Failed to parse '$lastBillPrice' to its integer and decimal part!")
                Pair("", "")
            }

            val lastBillPriceInteger =
                lastBillPriceParts.first
            val lastBillPriceFraction =
                lastBillPriceParts.second

            // chart entries for five consecutive months, oldest first
            val last5MonthsAsList = mutableListOf<BillMonth>()
            if (bills.isNotEmpty()) {
                val tmpBills = bills.toMutableList()
                var monthIndex = 0L
                val startMonth = tmpBills.first().month
                // Walks back from the first bill's month by 0 to 4 months and inserts each entry
                // at index 0, so the list ends up oldest first; months without a bill get 0.0.
                // With month M at 30 and M-2 at 60, the list is [M-4: 0, M-3: 0, M-2: 60, M-1: 0,
                // M: 30].
                while (last5MonthsAsList.size < 5) {
                    val currentTestedMonth = startMonth.minusMonths(monthIndex)
                    val currentBill = tmpBills.firstOrNull { it.month == currentTestedMonth }
                    // a matching bill is taken off the list so it is counted only once
                    val currentBillValue = if (currentBill != null) {
                        tmpBills.remove(currentBill)
                        currentBill.amount ?: 0.0
                    } else {
                        0.0
                    }

                    last5MonthsAsList.add(
                        0, BillMonth(
                            currentTestedMonth.format(DateFormatter.chartMonthFormatter).substring(0, 3),
                            currentBillValue.toFloat()
                        )
                    )
                    monthIndex++
                }
            }
            // lower bound that keeps the division below away from zero
            val minimumATM = 1e-16f
            val highestBillPriceFloat =
                last5MonthsAsList.maxOf { billMonth -> billMonth.value }
            // Flooring the highest value at minimumATM means that a chart of all zeros divides by
            // 1e-16 instead of zero.
            val highestBillPriceFloatSafe = highestBillPriceFloat.coerceAtLeast(minimumATM)
            return@combine BillsCardUiState.Visible(
                lastBillMonthName = lastBillMonthName,
                priceModel = FairPriceViewModel(
                    state = FairPriceViewUiState(
                        lastBillPriceInteger,
                        minPriceFraction = lastBillPriceFraction
                    ),
                    bottomPadding = 0.dp,
                    textStyles = FairPriceTextStyles.FairPriceTextStylesSmall
                ),
                billMonths = last5MonthsAsList.map { billMonth ->
                    billMonth.copy(value = (billMonth.value / highestBillPriceFloatSafe).coerceAtLeast(minimumATM))
                }
            )
        }

        // This point is reached only when there are no bills, so a stored error is shown instead
        // of card content.
        if (error != null) {
            return@combine error
        }

        // With no bills and no error yet, a non-user refresh is launched, and Loading is shown
        // until billsState or errorState changes.
        viewModelScope.launch {
            refreshSelectedContract(isUserRequest = false)
        }
        BillsCardUiState.Loading
    }
        .stateIn(viewModelScope, SharingStarted.Eagerly, BillsCardUiState.Hidden)

    /** Opens the list of all bills. */
    fun onCardClick() {
        navController.navigateToPath("bills")
    }

    /**
     * This inverts isPrepaidContract, so the card counts as available for any contract that is not
     * prepaid, including a missing one.
     */
    override fun isAvailable(): StateFlow<Boolean> {
        return isPrepaidContract.mapState { isPrepaidContract ->
            !isPrepaidContract
        }
    }
}
