package de.talvovio.meincongstar.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import de.talvovio.penny.R;

/**
 * Maps the layouts of the older app's screens to their binding classes. Each bound layout's root
 * carries the tag "layout/NAME_0".
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    private static final int LAYOUT_ACTIVITYLOGIN = 1;
    private static final int LAYOUT_CONTRACTS = 2;
    private static final int LAYOUT_CURRENTMIX = 3;
    private static final int LAYOUT_DASHBOARD = 4;
    private static final int LAYOUT_NAVIGATIONHEADER = 5;

    private static final SparseIntArray LAYOUT_IDS = new SparseIntArray(5);
    private static final Map<String, Integer> TAGS = new HashMap<>();

    static {
        add(R.layout.activity_login, LAYOUT_ACTIVITYLOGIN, "layout/activity_login_0");
        add(R.layout.contracts, LAYOUT_CONTRACTS, "layout/contracts_0");
        add(R.layout.current_mix, LAYOUT_CURRENTMIX, "layout/current_mix_0");
        add(R.layout.dashboard, LAYOUT_DASHBOARD, "layout/dashboard_0");
        add(R.layout.navigation_header, LAYOUT_NAVIGATIONHEADER, "layout/navigation_header_0");
    }

    private static void add(int layoutId, int localId, String tag) {
        LAYOUT_IDS.put(layoutId, localId);
        TAGS.put(tag, layoutId);
    }

    // The older SIM activation, address check, customer data, bank account, PIN/PUK and
    // legitimation PIN screens; each binding is made from the component and the root view.
    private static final int LAYOUT_SCREEN = 6;
    private static final Map<String, BindingFactory> SCREEN_BINDINGS = new HashMap<>();

    private interface BindingFactory {
        ViewDataBinding create(DataBindingComponent component, View root);
    }

    static {
        screen(R.layout.add_pos_sim_card, "layout/add_pos_sim_card_0", AddPosSimCardBinding::new);
        screen(R.layout.add_sim_card, "layout/add_sim_card_0", AddSimCardBinding::new);
        screen(R.layout.add_sim_card_tutorial, "layout/add_sim_card_tutorial_0", AddSimCardTutorialBinding::new);
        screen(R.layout.create_customer, "layout/create_customer_0", CreateCustomerBinding::new);
        screen(R.layout.create_customer_confirm, "layout/create_customer_confirm_0", ActivityCreateCustomerConfirmBinding::new);
        screen(R.layout.create_login, "layout/create_login_0", CreateLoginBinding::new);
        screen(R.layout.start_legitimation, "layout/start_legitimation_0", StartLegitimationBinding::new);
        screen(R.layout.address_check, "layout/address_check_0", AddressCheckBinding::new);
        screen(R.layout.my_data_customer_data, "layout/my_data_customer_data_0", CustomerDataBinding::new);
        screen(R.layout.change_contact_data, "layout/change_contact_data_0", ChangeContactDataBinding::new);
        screen(R.layout.activity_my_data_bank_account, "layout/activity_my_data_bank_account_0", BankAccountBinding::new);
        screen(R.layout.change_bank_account, "layout/change_bank_account_0", ChangeBankAccountBinding::new);
        screen(R.layout.pinpuks, "layout/pinpuks_0", PinPuksBinding::new);
        screen(R.layout.legi_pin, "layout/legi_pin_0", LegiPinBinding::new);
        screen(R.layout.fullscreen_dialog, "layout/fullscreen_dialog_0", FullscreenDialogBinding::new);
        screen(R.layout.opt_in, "layout/opt_in_0", OptInBinding::new);
    }

    private static void screen(int layoutId, String tag, BindingFactory factory) {
        add(layoutId, LAYOUT_SCREEN, tag);
        SCREEN_BINDINGS.put(tag, factory);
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
            case LAYOUT_ACTIVITYLOGIN:
                if ("layout/activity_login_0".equals(tag)) return new ActivityLoginBinding(component, view);
                break;
            case LAYOUT_CONTRACTS:
                if ("layout/contracts_0".equals(tag)) return new ContractsBinding(component, view);
                break;
            case LAYOUT_CURRENTMIX:
                if ("layout/current_mix_0".equals(tag)) return new CurrentMixBinding(component, view);
                break;
            case LAYOUT_DASHBOARD:
                if ("layout/dashboard_0".equals(tag)) return new DashboardBinding(component, view);
                break;
            case LAYOUT_NAVIGATIONHEADER:
                if ("layout/navigation_header_0".equals(tag)) return new NavigationHeaderBinding(component, view);
                break;
            case LAYOUT_SCREEN:
                BindingFactory factory = SCREEN_BINDINGS.get(tag);
                if (factory != null) return factory.create(component, view);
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

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // The tariff change, option, data pass and contract screens bring their own mapper.
        return Collections.singletonList(new TariffAndOptionsDataBinderMapper());
    }
}
