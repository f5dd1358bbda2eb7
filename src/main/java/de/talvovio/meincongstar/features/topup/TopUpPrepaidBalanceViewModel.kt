/*
 * A top-up variant of the prepaid balance card. It passes all six dependencies straight to
 * PrepaidBalanceViewModel, overrides isEnabled to return false, and adds an extension that reloads
 * the balance in the background.
 */
package de.talvovio.meincongstar.features.topup

import android.content.res.Resources
import androidx.lifecycle.viewModelScope
import de.talvovio.libs.navigation.NavController
import de.talvovio.meincongstar.core.models.balance.BalanceRepository
import de.talvovio.meincongstar.core.models.contracts.SelectedContractRepository
import de.talvovio.meincongstar.features.consumption.balance.PrepaidBalanceViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import obfuscated.MobileConnectionRepository
import de.talvovio.meincongstar.core.ui.components.SkeletonHandler

/**
 * The prepaid balance card on the top-up screen: the dashboard card without its top-up button.
 */
class TopUpPrepaidBalanceViewModel @Inject constructor(
    balanceRepository: BalanceRepository,
    selectedContractRepository: SelectedContractRepository,
    mobileConnection: MobileConnectionRepository,
    resources: Resources,
    navController: NavController,
    skeletonHandler: SkeletonHandler,
) : PrepaidBalanceViewModel(balanceRepository, selectedContractRepository, mobileConnection, resources, navController, skeletonHandler) {
    /**
     * Returning false is the only behaviour this subclass changes; how isEnabled is used is
     * decided in PrepaidBalanceViewModel.
     */
    override fun isEnabled(): Boolean = false
}

/**
 * Reloads the balance, always passing false.
 */
fun TopUpPrepaidBalanceViewModel.triggerRefresh() {
    // Runs in viewModelScope, so the reload is cancelled when the view model is cleared, and the
    // caller returns without waiting for it.
    viewModelScope.launch { refresh(false) }
}
