/*
 * Fills the table of LayoutBindingMapper in its constructor, one add call per layout. Each call
 * pairs a layout resource id with the tag string of the form layout/<layout name>_0 and with a
 * reference to that binding's (component, root) constructor, so the mapper can create the right
 * binding class for an inflated layout. A layout missing here gets no binding from this mapper.
 */
package de.talvovio.meincongstar.databinding;

import de.talvovio.penny.R;

/**
 * Maps the layouts of the older app's account and service screens (password reset and change,
 * settings, help, legal and privacy pages, messages, bills, connection data, top-up, win-back and
 * contract details) to their binding classes.
 */
public class ServiceScreensDataBinderMapper extends LayoutBindingMapper {

    /**
     * All entries are registered once for each new mapper instance; the order of the calls carries
     * no meaning in the code shown.
     */
    public ServiceScreensDataBinderMapper() {
        // Every tag below repeats the layout's resource name with the suffix _0; a layout renamed
        // in resources needs its tag string renamed here as well.
        add(R.layout.activity_change_password, "layout/activity_change_password_0", ActivityChangePasswordBinding::new);
        add(R.layout.activity_settings, "layout/activity_settings_0", ActivitySettingsBinding::new);
        add(R.layout.activity_win_back, "layout/activity_win_back_0", ActivityWinBackBinding::new);
        add(R.layout.licences, "layout/licences_0", LicencesBinding::new);
        add(R.layout.privacy, "layout/privacy_0", PrivacyBinding::new);
        add(R.layout.feedback, "layout/feedback_0", FeedbackBinding::new);
        add(R.layout.reset_password_step_1, "layout/reset_password_step_1_0", ResetPasswordStep1Binding::new);
        add(R.layout.reset_password_step_2, "layout/reset_password_step_2_0", ResetPasswordStep2Binding::new);
        // The binding's class name does not follow the layout name here, so search by layout
        // rather than by class name.
        add(R.layout.reset_password_step_3, "layout/reset_password_step_3_0", ResetPasswordThirdStepBinding::new);
        add(R.layout.message_board_detail, "layout/message_board_detail_0", MessageBoardDetailBinding::new);
        // activity_bills and activity_bills_pdf map to BillsBinding and BillsPdfBinding, without
        // the activity prefix.
        add(R.layout.activity_bills, "layout/activity_bills_0", BillsBinding::new);
        add(R.layout.activity_bills_pdf, "layout/activity_bills_pdf_0", BillsPdfBinding::new);
        add(R.layout.contract_details, "layout/contract_details_0", ContractDetailsBinding::new);
        add(R.layout.topup, "layout/topup_0", TopUpBinding::new);
        add(R.layout.comfort_topup, "layout/comfort_topup_0", ComfortTopUpBinding::new);
        add(R.layout.top_up_add_bank_account, "layout/top_up_add_bank_account_0", TopUpAddBankAccountBinding::new);
        add(R.layout.topup_confirm, "layout/topup_confirm_0", TopUpConfirmBinding::new);
        add(R.layout.topup_direct_debit, "layout/topup_direct_debit_0", TopUpDirectDebitBinding::new);
        add(R.layout.topup_cashcode, "layout/topup_cashcode_0", TopUpCashCodeBinding::new);
    }
}
