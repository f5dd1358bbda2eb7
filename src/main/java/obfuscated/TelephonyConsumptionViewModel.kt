package obfuscated

import android.content.res.Resources
import androidx.compose.ui.text.TextStyle
import de.talvovio.libs.navigation.NavController
import de.talvovio.meincongstar.core.models.balance.BalanceRepository
import de.talvovio.meincongstar.core.models.contracts.SelectedContractRepository
import de.talvovio.meincongstar.core.ui.components.SkeletonHandler
import de.talvovio.meincongstar.features.consumption.balance.TelephonyConsumptionViewModel
import java.time.Clock
import javax.inject.Inject
import kotlinx.coroutines.flow.StateFlow

/**
 * The dashboard's minutes card: the selected contract's minutes used and left, from the balance; the
 * card is there once it has the use or its error.
 */
class TelephonyConsumptionViewModel @Inject constructor(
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
), CardViewModel {

    /** A contract without this use (a fixed line, pay per unit) shows no card. */
    override fun showFixedProductState() {
        showCard.value = false
    }

    override fun titleStyle(): TextStyle = FairTheme.typography.valueText

    override fun subtitleStyle(): TextStyle = FairTheme.typography.unitText

    override fun setLoading(loading: Boolean) {
        skeletonHandler.loading.value = loading
    }

    override suspend fun refreshSelectedContract(withLoadingIndicator: Boolean) = refresh(withLoadingIndicator)

    override fun isAvailable(): StateFlow<Boolean> = isCardAvailable
}
