package obfuscated

import de.talvovio.meincongstar.core.ui.components.DialogState

/**
 * What the contract tab shows: the current product card and which of its entries are offered for
 * the selected contract, with the dialog over it. The tab's list reads each entry's flag under
 * its own name.
 */
data class ContractUiState(
    val productCardImage: ProductCardImage,
    val showProlongContract: Boolean,
    val showDevicePurchase: Boolean,
    val showInstallmentPlans: Boolean,
    val showTopUp: Boolean,
    val showDataPasses: Boolean,
    val showMyContract: Boolean,
    val showOptions: Boolean,
    val showMobileOverview: Boolean,
    val showProductChange: Boolean,
    val showAdvancePaymentWarning: Boolean,
    val isFeatureEnabled: Boolean,
    val showPartnerCard: Boolean,
    val showThirdPartyCard: Boolean,
    val showPasswordSetup: Boolean,
    val alertDialogState: DialogState,
    val showConnectionData: Boolean = false,
) {
    val image get() = productCardImage
    val dialogState get() = alertDialogState
    val topUpEnabled get() = showTopUp
    /** Every contract has bills. */
    val billsEnabled get() = true
    val installmentPlansEnabled get() = showInstallmentPlans
    /** The SIM cards and their PINs and PUKs belong to mobile contracts. */
    val simCardsEnabled get() = showMobileOverview
    val connectionDataEnabled get() = showConnectionData
    /** A router is set up for a fixed-line contract only. */
    val routerSetupEnabled get() = !showMobileOverview
    val prolongContractEnabled get() = showProlongContract
    val productChangeEnabled get() = showProductChange
    val optionsEnabled get() = showOptions
    val deviceEnabled get() = showDevicePurchase
    val partnerCardEnabled get() = showPartnerCard
    val thirdPartyLockEnabled get() = showThirdPartyCard
}
