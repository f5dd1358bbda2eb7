/*
 * Lists the screens that are tracked, each with the name used for tracking, an optional activity
 * class and a flag for tracking as an event. The commonName string, not the constant's name, is
 * what identifies a screen. Renaming a constant therefore leaves the tracked name unchanged, while
 * editing a string changes it. findByActivityClass is the only way in from an activity. It scans
 * the constants in declaration order and returns the one whose stored class equals the given one.
 * Constants with a null class are therefore reachable only by naming them directly.
 */
package de.talvovio.meincongstar.shared.tracking

import de.talvovio.meincongstar.features.activatesim.AddPosSimCardActivity
import de.talvovio.meincongstar.features.activatesim.AddSimCardActivity
import de.talvovio.meincongstar.features.activatesim.AddSimCardTutorialActivity
import de.talvovio.meincongstar.features.activatesim.confirm.AddSimCardConfirmActivity
import de.talvovio.meincongstar.features.activatesim.createcustomer.CreateCustomerActivity
import de.talvovio.meincongstar.features.activatesim.createlogin.CreateLoginActivity
import de.talvovio.meincongstar.features.activatesim.startlegitimation.StartLegitimationActivity
import de.talvovio.meincongstar.features.addresscheck.SelectAddressActivity
import de.talvovio.meincongstar.features.bookdatapasses.ChooseFromAvailableDataPassesActivity
import de.talvovio.meincongstar.features.bookdatapasses.DataPassBookSuccessActivity
import de.talvovio.meincongstar.features.bookdatapasses.DataPassCheckoutActivity
import de.talvovio.meincongstar.features.changebankaccount.ChangeBankAccountActivity
import de.talvovio.meincongstar.features.changecontactdata.ChangeContactDataActivity
import de.talvovio.meincongstar.features.changepassword.ChangePasswordActivity
import de.talvovio.meincongstar.features.changetariff.ChangeTariffActivity
import de.talvovio.meincongstar.features.changetariff.ChangeTariffConfiguratorActivity
import de.talvovio.meincongstar.features.changetariff.ChangeTariffInProgressActivity
import de.talvovio.meincongstar.features.changetariff.ChangeTariffOrderConfirmationActivity
import de.talvovio.meincongstar.features.changetariff.ChangeTariffShoppingCartActivity
import de.talvovio.meincongstar.features.contracts.ContractDetailsActivity
import de.talvovio.meincongstar.features.contracts.ContractsActivity
import de.talvovio.meincongstar.features.customerdata.CustomerDataActivity
import de.talvovio.meincongstar.features.helpandservice.LegalActivity
import de.talvovio.meincongstar.features.helpandservice.LicencesActivity
import de.talvovio.meincongstar.features.helpandservice.privacy.PrivacyActivity
import de.talvovio.meincongstar.features.helpandservice.service.ServiceActivity
import de.talvovio.meincongstar.features.legipin.LegiPinActivity
import de.talvovio.meincongstar.features.main.BaseActivity
import de.talvovio.meincongstar.features.main.DashboardActivity
import de.talvovio.meincongstar.features.messageboard.MessageBoardDetailActivity
import de.talvovio.meincongstar.features.mycontract.MyContractActivity
import de.talvovio.meincongstar.features.mydata.MyDataActivity
import de.talvovio.meincongstar.features.options.classic.BookedOptionDetailActivity
import de.talvovio.meincongstar.features.pinpuks.PinPuksActivity
import de.talvovio.meincongstar.features.resetpassword.ResetPasswordFirstStepActivity
import de.talvovio.meincongstar.features.resetpassword.ResetPasswordSecondStepActivity
import de.talvovio.meincongstar.features.resetpassword.ResetPasswordThirdStepActivity
import de.talvovio.meincongstar.features.settings.SettingsActivity
import de.talvovio.meincongstar.features.topup.ComfortTopUpActivity
import de.talvovio.meincongstar.features.topup.TopUpActivity
import de.talvovio.meincongstar.features.topup.addbankaccount.TopUpAddBankAccountActivity
import de.talvovio.meincongstar.features.topup.success.TopUpSuccessActivity
import de.talvovio.meincongstar.features.winback.WinBackActivity

/**
 * activityClass is a plain constructor parameter copied into a private property, so outside code
 * cannot read it. trackAsEvent defaults to true, yet every constant passes it explicitly.
 */
enum class LegacyTrackedViews(
        val commonName: String,
        activityClass: Class<out BaseActivity>?,
        val trackAsEvent: Boolean = true
) {
    /**
     * A null activity class means findByActivityClass never returns this constant, because the
     * lookup argument is non-null and never equals null.
     */
    LOGIN("Login", null, true),
    CONTRACT_SELECTION("ContractSelection", ContractsActivity::class.java, true),
    OVERVIEW("Overview", DashboardActivity::class.java, true),
    INVOICE_TABLE_VIEW("InvoiceTable", null, true),
    INVOICE_VIEW("Invoice", null, true),
    EVN_TABLE_VIEW("EVNTable", null, true),
    EVN_VIEW("EVN", null, true),
    USER_DATA_VIEW("UserData", MyDataActivity::class.java, true),
    USER_DATA_DETAILS_VIEW("UserDataDetails", CustomerDataActivity::class.java, true),
    EDIT_USER_DATA_DETAILS("EditUserDataDetails", ChangeContactDataActivity::class.java, true),
    CHECK_ADDRESS("CheckAddress", SelectAddressActivity::class.java, true),
    PIN_AND_PUK_VIEW("PinAndPuk", PinPuksActivity::class.java, true),
    LEGAL_VIEW("Legal", LegalActivity::class.java, true),
    DATA_PRIVACY_VIEW("DataPrivacy", PrivacyActivity::class.java, true),
    LICENSES_VIEW("Licenses", LicencesActivity::class.java, true),
    CHARGE_OVERVIEW("ChargeOverview", TopUpActivity::class.java, true),
    CHARGE_VIEW("Charge", null, true),
    CHARGE_BANK_ACCOUNT_PENDING("ChargeBankAccountPending", null, true),
    ALPHACOMM_DETAILS_VIEW("AlphacommDetails", ComfortTopUpActivity::class.java, true),
    BANK_ACCOUNT_DATA_INPUT_VIEW("BankAccountDataInput", TopUpAddBankAccountActivity::class.java, true),
    BANK_ACCOUNT_DATA_VIEW("BankAccountData", null, true),
    CHARGE_ORDER("ChargeOrder", null, true),
    CHARGE_FAILED("ChargeFailed", null, true),
    CHARGE_IN_PROGRESS("ChargeInProgress", null, true),
    CHARGE_CASH_CODE("ChargeCashCode", null, true),
    CHARGE_SUCCESS("ChargeSuccess", TopUpSuccessActivity::class.java, true),
    HELP_AND_SERVICE_VIEW("HelpAndService", ServiceActivity::class.java, true),
    TALVOVIO_HELP_VIEW("TalvovioHelp", null, true),
    ASK_SOPHIE_VIEW("AskSophie", null, true),
    SERVICE_CHAT_VIEW("ServiceChat", null, true),
    SUPPORT_FORUM_VIEW("SupportForum", null, true),
    IMPRINT_VIEW("Imprint", null, true),
    CUSTOMER_INFORMATION_VIEW("CustomerInformation", null, true),
    TERMS_AND_CONDITIONS_VIEW("TermsAndConditions", null, true),
    RECOMMENDATION_VIEW("Recommendation", null, true),
    REPORT_IDEA_VIEW("ReportIdea", null, true),
    REPORT_ISSUE_VIEW("ReportIssue", null, true),
    OPTIONS_MIXER_VIEW("OptionsMixer", null, true),
    OPTIONS_VIEW("Options", null, true),
    OPTION_MIXER_ORDER_VIEW("OptionMixerOrder", null, true),
    BOOKED_OPTION_DETAILS("BookedOptionDetails", BookedOptionDetailActivity::class.java, true),
    AVAILABLE_OPTION_DETAILS("AvailableOptionDetails", null, true),
    CHANGE_PASSWORD("ChangePassword", ChangePasswordActivity::class.java, true),
    WINBACK("WinBack", WinBackActivity::class.java, true),
    /**
     * The tracked name here is ContractDetails, while the screen actually called contract details
     * with a class of that name is CONTRACT_DETAILS_NON_ADMINISTRABLE further down.
     */
    MY_CONTRACT("ContractDetails", MyContractActivity::class.java, true),
    /**
     * The tracked name BankAccountDetails differs from the constant name; only the string matters
     * to tracking.
     */
    BANK_ACCOUNT("BankAccountDetails", null, true),
    BANK_ACCOUNT_DETAILS_PENDING("BankAccountDetailsPending", null, true),
    EDIT_BANK_ACCOUNT_DETAILS("EditBankAccountDetails", ChangeBankAccountActivity::class.java, true),
    NO_BANK_ACCOUNT_DETAILS("NoBankAccountDetails", null, true),
    LEGI_PIN_VIEW("LegiPIN", LegiPinActivity::class.java, true),
    PRODUCT_CHANGE_IN_PROGRESS_VIEW("ProductChangeInProgress", ChangeTariffInProgressActivity::class.java, true),
    /**
     * The tracked name drops the Change part, unlike the other product change constants.
     */
    PRODUCT_CHANGE_SELECTION_VIEW("ProductSelection", ChangeTariffActivity::class.java, true),
    PRODUCT_CHANGE_CONFIGURATION_VIEW("ProductChangeConfiguration", ChangeTariffConfiguratorActivity::class.java, true),
    PRODUCT_CHANGE_FOOTNOTE_VIEW("ProductChangeFootnote", null, true),
    PRODUCT_CHANGE_MORE_DETAILS_VIEW("ProductChangeMoreDetails", null, true),
    PRODUCT_CHANGE_CHECKOUT_VIEW("ProductChangeCheckout", ChangeTariffShoppingCartActivity::class.java, true),
    PRODUCT_CHANGE_CONFIRMATION_VIEW("ProductChangeConfirmation", ChangeTariffOrderConfirmationActivity::class.java, true),
    /**
     * This is one of the few names that keeps the View suffix, which the other *_VIEW constants
     * drop from their tracked names.
     */
    MESSAGE_BOARD_DETAIL_VIEW("MessageBoardDetailView", MessageBoardDetailActivity::class.java, true),
    RESET_PASSWORD_ENTER_MSISDN("ResetPasswordEnterMSISDN", ResetPasswordFirstStepActivity::class.java, true),
    RESET_PASSWORD_ENTER_CONFIRMATION_CODE("ResetPasswordEnterConfirmationCode", ResetPasswordSecondStepActivity::class.java, true),
    RESET_PASSWORD_SET_PASSWORD("ResetPasswordSetPassword", ResetPasswordThirdStepActivity::class.java, true),
    /**
     * The tracked name omits the Propose prefix of the constant.
     */
    PROPOSE_STORE_RATING_POPUP("StoreRatingPopup", null, true),
    /**
     * Tracked as Preferences, though its activity class is SettingsActivity.
     */
    PREFERENCES("Preferences", SettingsActivity::class.java, true),

    /**
     * The SIM card activation steps each map to a distinct activity, so a lookup from any of them
     * finds exactly this group's constant.
     */
    SIM_CARD_VALIDATION("SimCardValidation", AddSimCardActivity::class.java, true),
    SIM_CARD_MNP_VALIDATION("SimCardMnpValidation", AddPosSimCardActivity::class.java, true),
    SIM_CARD_ACTIVATION_CUSTOMER_INPUT("SimCardActivationCustomerInput", CreateCustomerActivity::class.java, true),
    SIM_CARD_ACTIVATION_CREATE_LOGIN("SimCardActivationCreateLogin", CreateLoginActivity::class.java, true),
    SIM_CARD_ACTIVATION_CHECKOUT("SimCardActivationCheckout", AddSimCardConfirmActivity::class.java, true),
    SIM_CARD_ACTIVATION_CHECKOUT_FOOTNOTE_VIEW("SimCardActivationCheckoutFootnote", null, true),
    SIM_CARD_ACTIVATION_START_LEGITIMATION("SimCardActivationStartLegitimation", StartLegitimationActivity::class.java, true),
    SIM_CARD_ACTIVATION_TUTORIAL("SimCardActivationTutorial", AddSimCardTutorialActivity::class.java, true),

    /**
     * No activity class appears on more than one constant, so the first match found by the lookup
     * is also the only match.
     */
    CONTRACT_DETAILS_NON_ADMINISTRABLE("ContractDetailsNonAdministrable", ContractDetailsActivity::class.java, true),

    /**
     * Only the last five constants pass false for trackAsEvent, and only they use lowercase
     * snake_case names, in the same style as the firebaseName values of the data pass enums.
     */
    DATA_OPTION_OVERVIEW("data_option_overview", ChooseFromAvailableDataPassesActivity::class.java, false),
    DATA_OPTION_ORDER_SUCCESSFUL("data_option_order_successful", DataPassBookSuccessActivity::class.java, false),
    DATA_OPTION_DETAILVIEW("data_option_detailview", DataPassCheckoutActivity::class.java, false),
    /**
     * This constant has no activity class, so it is reached only by direct reference.
     */
    CONNECTION_DATA_REPORT_SETTINGS("connection_data_report_settings", null, false),
    CONNECTION_DATA_REPORT("connection_data_report", null, false);


    /**
     * This is read only by findByActivityClass within this enum.
     */
    private val activityClass: Class<out BaseActivity>? = activityClass

    companion object {
        /**
         * The comparison uses Class equality, so a subclass of a listed activity gets null rather
         * than its parent's constant. An activity that is not listed also gets null, so callers
         * must handle the null case.
         */
        fun findByActivityClass(activityClass: Class<out BaseActivity>): LegacyTrackedViews? =
                values().firstOrNull { view -> activityClass == view.activityClass }
    }
}
