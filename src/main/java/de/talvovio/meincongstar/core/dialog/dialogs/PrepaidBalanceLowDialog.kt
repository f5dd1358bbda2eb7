/*
 * Airship dialog keyed topup_low. Its condition resolves the selected-contract repository, the
 * balance repository and the clock from the injector. It then combines the selected-contract flow,
 * the balance flow and the prepaid-balance-low condition built from that clock into one
 * Flow<Boolean>.
 */
package de.talvovio.meincongstar.core.dialog.dialogs

import de.talvovio.meincongstar.core.models.balance.BalanceRepository
import de.talvovio.meincongstar.core.models.contracts.SelectedContractRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import obfuscated.Clock
import obfuscated.Container

class PrepaidBalanceLowDialog : AirshipInAppMessageDialog("topup_low") {
    companion object {
        fun getCondition(injector: Container): Flow<Boolean> {
            val selectedContractRepository = injector.resolve<SelectedContractRepository>()
            val balanceRepository = injector.resolve<BalanceRepository>()
            val clock = injector.resolve<Clock>()
            return combine(
                selectedContractRepository.selectedContractFlow(),
                balanceRepository.balanceFlow(),
                prepaidBalanceLowCondition(clock)
            )
        }
    }
}
