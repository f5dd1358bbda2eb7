/*
 * Adapts the shared SMS and telephony consumption view model for an SMS detail screen, passing
 * every dependency on to it. Its hint follows a flag that is true only for a prepaid contract that
 * has a connectionDataConfig. It supplies theme text styles and switches the shared skeleton
 * loading flag off at creation and after each SMS state update. A fixed product makes the screen
 * go back instead of showing a state.
 */
package de.talvovio.meincongstar.features.consumption.balance

import android.content.res.Resources
import androidx.compose.ui.text.TextStyle
import java.time.Clock
import javax.inject.Inject
import kotlinx.coroutines.flow.StateFlow
import de.talvovio.libs.navigation.NavController
import de.talvovio.meincongstar.core.domain.ProductType
import de.talvovio.meincongstar.core.models.balance.BalanceRepository
import de.talvovio.meincongstar.core.models.contracts.SelectedContractRepository
import de.talvovio.meincongstar.core.ui.components.SkeletonHandler
import de.talvovio.meincongstar.core.util.mapState
import obfuscated.MobileConnectionRepository
import obfuscated.FairTheme

class SmsConsumptionDetailViewModel @Inject constructor(
    selectedContractRepository: SelectedContractRepository,
    resources: Resources,
    balanceRepository: BalanceRepository,
    clock: Clock,
    mobileConnection: MobileConnectionRepository,
    navController: NavController,
    skeletonHandler: SkeletonHandler,
): SmsTelephonyConsumptionViewModel(
    selectedContractRepository,
    resources,
    balanceRepository,
    clock,
    mobileConnection,
    navController,
    skeletonHandler
) {

    /**
     * The telephony usage button is only shown for prepaid contracts
     * that have telephony usage data.
     */
    private val showTelephonyUsageButton = selectedContractRepository.getSelectedContractFlow().mapState { contract ->
        contract != null
            && contract.product?.productType == ProductType.PRE_PAID
            && contract.connectionDataConfig != null
    }

    /**
     * The hint's visibility follows the same prepaid-with-connection-data flag.
     */
    override fun hintVisibility(): StateFlow<Boolean> = showTelephonyUsageButton

    override fun titleStyle(): TextStyle = FairTheme.typography.title

    override fun subtitleStyle(): TextStyle = FairTheme.typography.subtitle

    init {
        // Clears the shared skeleton loading flag as soon as this model is created.
        skeletonHandler.loading.value = false
    }

    override fun updateSmsConsumption(
        consumed: Int?,
        limit: Int,
        hasAllowance: Boolean,
        hasFlatrate: Boolean,
        isPayPerUnit: Boolean,
    ) {
        // The parent's update runs first, so the new state is set before loading is switched off.
        super.updateSmsConsumption(consumed, limit, hasAllowance, hasFlatrate, isPayPerUnit)
        skeletonHandler.loading.value = false
    }

    override fun showFlatrateSms(consumed: Int?, hasFlatrate: Boolean, isPayPerUnit: Boolean) {
        super.showFlatrateSms(consumed, hasFlatrate, isPayPerUnit)
        // Same order as updateSmsConsumption: state first, then loading off.
        skeletonHandler.loading.value = false
    }

    /**
     * Does not call the parent; it pops the back stack instead.
     */
    override fun showFixedProductState() {
        // Leaves this screen.
        navController.popBackStack()
    }
}
