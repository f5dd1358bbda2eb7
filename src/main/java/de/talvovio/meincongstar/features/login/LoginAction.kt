package de.talvovio.meincongstar.features.login

import de.talvovio.meincongstar.core.network.mars.oauth.MsisdnOption
import de.talvovio.meincongstar.core.ui.components.fairtheme.misc.TalvovioBottomSheetValue

/**
 * Sealed, so a `when` over actions must cover every subtype; adding one breaks exhaustive handlers
 * at compile time.
 */
sealed class LoginAction {

    /**
     * Toggle the bottom sheet.
     *
     * @property sheetState the [TalvovioBottomSheetValue] to set,
     * [TalvovioBottomSheetValue.Hidden] by default.
     */
    data class OnToggleBottomSheet(val sheetState: TalvovioBottomSheetValue = TalvovioBottomSheetValue.Hidden) : LoginAction()

    /**
     * Dismiss the shown error.
     */
    data object DismissError : LoginAction()

    /**
     * Request that the code is sent again.
     */
    data object RequestResendCode : LoginAction()

    /**
     * Notify that an MFA code has already been requested.
     *
     * @param errorMessage the error message.
     */
    data class OnMfaAlreadyRequested(val errorMessage: String) : LoginAction() {
        /**
         * Text output spells "MFA", not the class name "OnMfaAlreadyRequested"; keep both in step
         * when renaming.
         */
        override fun toString(): String = "OnMFAAlreadyRequested(errorMessage=$errorMessage)"
    }

    /**
     * Notify that the MFA token is invalid.
     */
    data object OnMfaTokenInvalid : LoginAction() {
        /**
         * Overridden so output reads "OnMFATokenInvalid" rather than the generated
         * "OnMfaTokenInvalid".
         */
        override fun toString(): String = "OnMFATokenInvalid"
    }

    /**
     * Notify that MFA is required.
     *
     * @param validateMessage the validation message.
     */
    data class OnMfaRequired(val validateMessage: String) : LoginAction() {
        /**
         * Same "MFA" spelling as above instead of the class name.
         */
        override fun toString(): String = "OnMFARequired(validateMessage=$validateMessage)"
    }

    /**
     * Notify the feature that a phone number should be chosen for code receipt.
     *
     * @param validateMessage the validation message.
     * @param msisdnOptions the phone numbers to choose from.
     */
    data class OnMfaTargetRequired(
        val validateMessage: String,
        val msisdnOptions: List<MsisdnOption>
    ) : LoginAction() {
        /**
         * The options appear in the text through the list's own toString.
         */
        override fun toString(): String =
            "OnMFATargetRequired(validateMessage=$validateMessage, msisdnOptions=$msisdnOptions)"
    }

    /**
     * Notify the feature that the contract cancellation entry was clicked.
     */
    data object OnContractCancellationClick : LoginAction()

    /**
     * Notify the feature that the privacy information entry was clicked.
     */
    data object OnPrivacyInfoClick : LoginAction()

    /**
     * Notify the feature that the activate prepaid card entry was clicked.
     */
    data object OnActivatePrepaidCardClick : LoginAction()

    /**
     * Notify the feature that a password input has been detected.
     */
    data class OnPasswordInput(val password: String, val wasAutoFilled: Boolean) : LoginAction()

    /**
     * Notify the feature that a username input has been detected.
     */
    data class OnUserNameInput(val userName: String, val wasAutoFilled: Boolean) : LoginAction()

    /**
     * Notify the feature that the user would like to toggle 'show password' status for the password input.
     */
    data class OnToggleShowPasswordClick(val passwordIsShowing: Boolean) : LoginAction()

    /**
     * Notify the feature that the reset password hint was dismissed.
     *
     * @param confirmed whether the hint was confirmed.
     */
    data class OnResetPasswordHintDismiss(val confirmed: Boolean) : LoginAction()

    /**
     * Notify the feature that the login button was clicked.
     */
    data object OnLoginClick : LoginAction()

    /**
     * Notify the feature that the biometric icon was clicked.
     */
    data object OnBiometricIconClick: LoginAction()

    /**
     * Notify the feature that the logo header has been clicked.
     */
    data object OnLogoHeaderClick: LoginAction()

    /**
     * Notify the feature that forgot password was clicked.
     */
    data object OnForgotPasswordClick : LoginAction()

    /**
     * Notify the feature that the menu icon was clicked.
     */
    data object OnMenuIconClick: LoginAction()

    /**
     * Notify the feature that the done button of the keyboard was clicked.
     */
    data object OnPasswordInputDoneClick : LoginAction()

    /**
     * Represents an action where the customer chooses the msisdn which should receive the verification code.
     */
    data class MsisdnOptionSelected(val selectedOption: MsisdnOption) : LoginAction() {
        /**
         * The uppercase "MSISDN" prefix differs from the class name.
         */
        override fun toString(): String = "MSISDNOptionSelected(selectedOption=$selectedOption)"
    }

    /**
     * No toString override, so this prints in the generated data class form.
     */
    data class CodeChanged(val code: String) : LoginAction()

}
