package de.talvovio.meincongstar.features.consumption.balance

import android.content.res.Resources
import androidx.compose.ui.text.TextStyle
import de.talvovio.libs.navigation.NavController
import de.talvovio.meincongstar.core.domain.ProductType
import de.talvovio.meincongstar.core.models.balance.BalanceRepository
import de.talvovio.meincongstar.core.models.contracts.SelectedContractRepository
import de.talvovio.meincongstar.core.ui.components.SkeletonHandler
import de.talvovio.meincongstar.core.util.mapState
import obfuscated.Clock
import obfuscated.Inject
import obfuscated.MobileConnectionRepository
import obfuscated.TextStyleSpec

class SmsConsumptionDetailViewModel @Inject constructor(
    selectedContractRepository: SelectedContractRepository,
    resources: Resources,
    balanceRepository: BalanceRepository,
    clock: Clock,
    mobileConnection: MobileConnectionRepository,
    private val navController: NavController,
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
    override val showTelephonyUsageButton = mapState({ contract ->
        contract != null
            && contract.product?.productType == ProductType.PRE_PAID
            && contract.telephonyUsage != null
    }, selectedContractRepository.selectedContractFlow)

    override val titleStyle: TextStyle = TextStyleSpec.typography.title

    override val subtitleStyle: TextStyle = TextStyleSpec.typography.subtitle

    init {
        // The superclass init runs first, so this overrides any skeleton setting made there and
        // disables it on this screen.
        skeletonHandler.skeletonEnabled.value = false
    }

    override fun showConsumptionState(
        value: Int?,
        maxValue: Int,
        hasError: Boolean,
        isOffline: Boolean,
        isStale: Boolean,
    ) {
        super.showConsumptionState(value, maxValue, hasError, isOffline, isStale)
        // Cleared after the superclass has published the state, so loading ends only once the new
        // state is set.
        isLoading.value = false
    }

    override fun showUnlimitedState(value: Int?, hasError: Boolean, isOffline: Boolean) {
        super.showUnlimitedState(value, hasError, isOffline)
        // Same order as showConsumptionState: state first, then loading off.
        isLoading.value = false
    }

    /**
     * Fixed products have no consumption to render here, so the screen closes instead of showing a
     * state.
     */
    override fun showFixedProductState() {
        // Leaves this screen.
        navController.popBackStack()
    }
}
