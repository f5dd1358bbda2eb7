/*
 * Adapts the shared telephony consumption view model for the detail screen. It keeps the base
 * class's loading of balance and connection data but forces the card flag off after each telephony
 * update. It also swaps in its own title and subtitle styles and ties hint visibility to whether
 * the selected contract is prepaid with a connection data config. Instead of showing the
 * fixed-product state, it pops the navigation stack.
 */
package de.talvovio.meincongstar.features.consumption.balance

import android.content.res.Resources
import androidx.compose.ui.text.TextStyle
import de.talvovio.libs.navigation.NavController
import de.talvovio.meincongstar.core.models.balance.BalanceRepository
import de.talvovio.meincongstar.core.models.contracts.SelectedContractRepository
import de.talvovio.meincongstar.core.ui.components.SkeletonHandler
import de.talvovio.meincongstar.core.util.mapState
import de.talvovio.meincongstar.core.domain.ProductType
import de.talvovio.penny.R
import java.time.Clock
import javax.inject.Inject
import kotlinx.coroutines.flow.StateFlow
import obfuscated.MobileConnectionRepository
import obfuscated.FairTheme

class TelephonyConsumptionDetailViewModel @Inject constructor(
    selectedContractRepository: SelectedContractRepository,
    resources: Resources,
    balanceRepository: BalanceRepository,
    clock: Clock,
    mobileConnection: MobileConnectionRepository,
    navController: NavController,
    skeletonHandler: SkeletonHandler,
) : TelephonyConsumptionViewModel(
    selectedContractRepository,
    resources,
    balanceRepository,
    clock,
    mobileConnection,
    navController,
    skeletonHandler
) {

    // Only prepaid contracts with a connection data config offer the usage button
    private val showTelephonyUsageButton = selectedContractRepository.getSelectedContractFlow().mapState {
        // A null contract or product yields false, so the hint stays hidden until a qualifying
        // contract is selected.
        it?.product?.productType == ProductType.PRE_PAID && it?.connectionDataConfig != null
    }

    private val usageTitleStyle = FairTheme.typography.title
    private val usageTextStyle = FairTheme.typography.subtitle

    init {
        // Clears the loading flag at construction so the detail screen does not start in the
        // skeleton state.
        skeletonHandler.loading.value = false
    }

    override fun updateTelephonyConsumption(
        remainingMinutes: Int?,
        assignedMinutes: Int?,
        showBookMinutes: Boolean,
        showOneTime: Boolean,
        showFlatrateSms: Boolean
    ) {
        super.updateTelephonyConsumption(
            remainingMinutes, assignedMinutes, showBookMinutes, showOneTime, showFlatrateSms
        )
        // Set after the super call so it overrides whatever the base class assigned to showCard.
        showCard.value = false
    }

    override fun showFlatrateTelephony(
        remainingMinutes: Int?, remainingMinutesIsFlatrate: Boolean, showBookMinutes: Boolean
    ) {
        super.showFlatrateTelephony(
            remainingMinutes, remainingMinutesIsFlatrate, showBookMinutes
        )
        showCard.value = false
        // A flat rate with no remaining-minutes figure gets an explanatory text in lastError in
        // place of the missing usage value.
        if (remainingMinutes == null) {
            lastError.value =
                resources.getString(R.string.consumption_telephony_flat_rate_without_usage)
        }
    }

    override fun titleStyle(): TextStyle {
        return usageTitleStyle
    }

    override fun hintVisibility(): StateFlow<Boolean> {
        return showTelephonyUsageButton
    }

    override fun subtitleStyle(): TextStyle {
        return usageTextStyle
    }

    /**
     * Leaves the detail screen instead of rendering the fixed-product state.
     */
    override fun showFixedProductState() {
        navController.popBackStack()
    }
}
