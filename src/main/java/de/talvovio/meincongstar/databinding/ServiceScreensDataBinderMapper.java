package de.talvovio.meincongstar.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.HashMap;
import java.util.Map;

import de.talvovio.penny.R;

/**
 * Maps the layouts of the older app's account and service screens (password reset and change,
 * settings, help, legal and privacy pages, messages, bills, connection data, top-up, win-back and
 * contract details) to their binding classes. Each bound layout's root carries the tag
 * "layout/NAME_0".
 */
public class ServiceScreensDataBinderMapper extends DataBinderMapper {

    private static final int LAYOUT_ACTIVITYCHANGEPASSWORD = 1;
    private static final int LAYOUT_ACTIVITYSETTINGS = 2;
    private static final int LAYOUT_ACTIVITYWINBACK = 3;
    private static final int LAYOUT_LICENCES = 4;
    private static final int LAYOUT_PRIVACY = 5;
    private static final int LAYOUT_RESETPASSWORDSTEP1 = 6;
    private static final int LAYOUT_RESETPASSWORDSTEP2 = 7;
    private static final int LAYOUT_RESETPASSWORDSTEP3 = 8;
    private static final int LAYOUT_MESSAGEBOARDDETAIL = 9;
    private static final int LAYOUT_ACTIVITYBILLS = 10;
    private static final int LAYOUT_ACTIVITYBILLSPDF = 11;
    private static final int LAYOUT_CONTRACTDETAILS = 12;
    private static final int LAYOUT_TOPUP = 13;
    private static final int LAYOUT_COMFORTTOPUP = 14;
    private static final int LAYOUT_TOPUPADDBANKACCOUNT = 15;
    private static final int LAYOUT_TOPUPCONFIRM = 16;
    private static final int LAYOUT_TOPUPDIRECTDEBIT = 17;

    private static final SparseIntArray LAYOUT_IDS = new SparseIntArray(17);
    private static final Map<String, Integer> TAGS = new HashMap<>();

    static {
        add(R.layout.activity_change_password, LAYOUT_ACTIVITYCHANGEPASSWORD, "layout/activity_change_password_0");
        add(R.layout.activity_settings, LAYOUT_ACTIVITYSETTINGS, "layout/activity_settings_0");
        add(R.layout.activity_win_back, LAYOUT_ACTIVITYWINBACK, "layout/activity_win_back_0");
        add(R.layout.licences, LAYOUT_LICENCES, "layout/licences_0");
        add(R.layout.privacy, LAYOUT_PRIVACY, "layout/privacy_0");
        add(R.layout.reset_password_step_1, LAYOUT_RESETPASSWORDSTEP1, "layout/reset_password_step_1_0");
        add(R.layout.reset_password_step_2, LAYOUT_RESETPASSWORDSTEP2, "layout/reset_password_step_2_0");
        add(R.layout.reset_password_step_3, LAYOUT_RESETPASSWORDSTEP3, "layout/reset_password_step_3_0");
        add(R.layout.message_board_detail, LAYOUT_MESSAGEBOARDDETAIL, "layout/message_board_detail_0");
        add(R.layout.activity_bills, LAYOUT_ACTIVITYBILLS, "layout/activity_bills_0");
        add(R.layout.activity_bills_pdf, LAYOUT_ACTIVITYBILLSPDF, "layout/activity_bills_pdf_0");
        add(R.layout.contract_details, LAYOUT_CONTRACTDETAILS, "layout/contract_details_0");
        add(R.layout.topup, LAYOUT_TOPUP, "layout/topup_0");
        add(R.layout.comfort_topup, LAYOUT_COMFORTTOPUP, "layout/comfort_topup_0");
        add(R.layout.top_up_add_bank_account, LAYOUT_TOPUPADDBANKACCOUNT, "layout/top_up_add_bank_account_0");
        add(R.layout.topup_confirm, LAYOUT_TOPUPCONFIRM, "layout/topup_confirm_0");
        add(R.layout.topup_direct_debit, LAYOUT_TOPUPDIRECTDEBIT, "layout/topup_direct_debit_0");
    }

    private static void add(int layoutId, int localId, String tag) {
        LAYOUT_IDS.put(layoutId, localId);
        TAGS.put(tag, layoutId);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        int localizedLayoutId = LAYOUT_IDS.get(layoutId);
        if (localizedLayoutId <= 0) {
            return null;
        }
        Object tag = view.getTag();
        if (tag == null) {
            throw new RuntimeException("view must have a tag");
        }
        switch (localizedLayoutId) {
            case LAYOUT_ACTIVITYCHANGEPASSWORD:
                if ("layout/activity_change_password_0".equals(tag)) return new ActivityChangePasswordBinding(component, view);
                break;
            case LAYOUT_ACTIVITYSETTINGS:
                if ("layout/activity_settings_0".equals(tag)) return new ActivitySettingsBinding(component, view);
                break;
            case LAYOUT_ACTIVITYWINBACK:
                if ("layout/activity_win_back_0".equals(tag)) return new ActivityWinBackBinding(component, view);
                break;
            case LAYOUT_LICENCES:
                if ("layout/licences_0".equals(tag)) return new LicencesBinding(component, view);
                break;
            case LAYOUT_PRIVACY:
                if ("layout/privacy_0".equals(tag)) return new PrivacyBinding(component, view);
                break;
            case LAYOUT_RESETPASSWORDSTEP1:
                if ("layout/reset_password_step_1_0".equals(tag)) return new ResetPasswordStep1Binding(component, view);
                break;
            case LAYOUT_RESETPASSWORDSTEP2:
                if ("layout/reset_password_step_2_0".equals(tag)) return new ResetPasswordStep2Binding(component, view);
                break;
            case LAYOUT_RESETPASSWORDSTEP3:
                if ("layout/reset_password_step_3_0".equals(tag)) return new ResetPasswordThirdStepBinding(component, view);
                break;
            case LAYOUT_MESSAGEBOARDDETAIL:
                if ("layout/message_board_detail_0".equals(tag)) return new MessageBoardDetailBinding(component, view);
                break;
            case LAYOUT_ACTIVITYBILLS:
                if ("layout/activity_bills_0".equals(tag)) return new BillsBinding(component, view);
                break;
            case LAYOUT_ACTIVITYBILLSPDF:
                if ("layout/activity_bills_pdf_0".equals(tag)) return new BillsPdfBinding(component, view);
                break;
            case LAYOUT_CONTRACTDETAILS:
                if ("layout/contract_details_0".equals(tag)) return new ContractDetailsBinding(component, view);
                break;
            case LAYOUT_TOPUP:
                if ("layout/topup_0".equals(tag)) return new TopUpBinding(component, view);
                break;
            case LAYOUT_COMFORTTOPUP:
                if ("layout/comfort_topup_0".equals(tag)) return new ComfortTopUpBinding(component, view);
                break;
            case LAYOUT_TOPUPADDBANKACCOUNT:
                if ("layout/top_up_add_bank_account_0".equals(tag)) return new TopUpAddBankAccountBinding(component, view);
                break;
            case LAYOUT_TOPUPCONFIRM:
                if ("layout/topup_confirm_0".equals(tag)) return new TopUpConfirmBinding(component, view);
                break;
            case LAYOUT_TOPUPDIRECTDEBIT:
                if ("layout/topup_direct_debit_0".equals(tag)) return new TopUpDirectDebitBinding(component, view);
                break;
            default:
                return null;
        }
        throw new IllegalArgumentException("The tag for layout " + layoutId + " is invalid. Received: " + tag);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // None of these layouts has a merge root.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        Integer layoutId = tag == null ? null : TAGS.get(tag);
        return layoutId == null ? 0 : layoutId;
    }

    @Override
    public String convertBrIdToString(int localId) {
        return null;
    }
}
