/*
 * Defines the closed set of user actions for the contract feature as a sealed hierarchy, so a when
 * over ContractAction can be exhaustive. Actions that open something needing an Android Context
 * are grouped under ContextAction and carry that Context.
 */
package de.talvovio.meincongstar.features.contract

import android.content.Context

sealed class ContractAction {
    data object RetryLoadContract : ContractAction()
    data object CancelLoadContract : ContractAction()

    /**
     * Each subclass overrides context as a constructor property, so it keeps the Context it was
     * created with and can be replayed later.
     */
    sealed class ContextAction(open val context: Context) : ContractAction()

    /**
     * Holds the original context-bearing click, not just its kind, so a retry can repeat the same
     * launch with the same Context.
     */
    data class RetryLaunchLink(val openLinkEvent: ContextAction) : ContractAction()
    data object CancelLaunchLink : ContractAction()

    data class ClickDevicePurchase(override val context: Context) : ContextAction(context)
    data object ClickSimCardOverview : ContractAction()
    data object ClickPinPukOverview : ContractAction()
    data class ClickBookPartnerCard(override val context: Context) : ContextAction(context)
    data class ClickInstallmentPlans(override val context: Context) : ContextAction(context)
    data class ClickProlongContract(override val context: Context) : ContextAction(context)
    data class ClickThirdPartyLockCard(override val context: Context) : ContextAction(context)
    data object ClickTopUp : ContractAction()
    data object ClickOptions : ContractAction()
    data object ClickProductChange : ContractAction()
    data object ClickDatapasses : ContractAction()
    data object ClickConnectionData : ContractAction()
    data object ClickRouterSetup : ContractAction()
    data object ClickBills : ContractAction()
    data object ClickMyContract : ContractAction()

    data object None : ContractAction()
}
