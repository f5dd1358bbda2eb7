package de.talvovio.meincongstar.features.helpandservice.privacy

/** What the user does on the privacy screen (see PrivacyView, which hands each to the view model). */
sealed class PrivacyEvent {
    /** The finish button: save the choice. */
    data object BottomBarEvent : PrivacyEvent()

    /** Load the policy again (the error dialog's retry). */
    data object LoadData : PrivacyEvent()

    /** The error dialog's cancel. */
    data object Cancel : PrivacyEvent()

    data object DismissDialog : PrivacyEvent()

    /** A link in the policy text was tapped; [text] is its URL. */
    data class PriceTextIteration(val text: String) : PrivacyEvent()

    data class MarketingToggled(val enabled: Boolean) : PrivacyEvent()

    data class ShareCodeClicked(val enabled: Boolean) : PrivacyEvent()

    data class TariffCostsClicked(val enabled: Boolean) : PrivacyEvent()
}
