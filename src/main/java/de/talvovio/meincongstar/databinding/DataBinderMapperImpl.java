package de.talvovio.meincongstar.databinding;

import androidx.databinding.DataBinderMapper;

import java.util.Collections;
import java.util.List;

import de.talvovio.penny.R;

/**
 * Maps the layouts of the older app's screens to their binding classes.
 */
public class DataBinderMapperImpl extends LayoutBindingMapper {

    public DataBinderMapperImpl() {
        add(R.layout.activity_login, "layout/activity_login_0", ActivityLoginBinding::new);
        add(R.layout.contracts, "layout/contracts_0", ContractsBinding::new);
        add(R.layout.current_mix, "layout/current_mix_0", CurrentMixBinding::new);
        add(R.layout.dashboard, "layout/dashboard_0", DashboardBinding::new);
        add(R.layout.navigation_header, "layout/navigation_header_0", NavigationHeaderBinding::new);
        // The older SIM activation, address check, customer data, bank account, PIN/PUK and
        // legitimation PIN screens, the full-screen dialog and the privacy opt-in.
        add(R.layout.add_pos_sim_card, "layout/add_pos_sim_card_0", AddPosSimCardBinding::new);
        add(R.layout.add_sim_card, "layout/add_sim_card_0", AddSimCardBinding::new);
        add(R.layout.add_sim_card_tutorial, "layout/add_sim_card_tutorial_0", AddSimCardTutorialBinding::new);
        add(R.layout.scan_activation_card, "layout/scan_activation_card_0", ScanActivationCardBinding::new);
        add(R.layout.create_customer, "layout/create_customer_0", CreateCustomerBinding::new);
        add(R.layout.create_customer_confirm, "layout/create_customer_confirm_0", ActivityCreateCustomerConfirmBinding::new);
        add(R.layout.create_login, "layout/create_login_0", CreateLoginBinding::new);
        add(R.layout.start_legitimation, "layout/start_legitimation_0", StartLegitimationBinding::new);
        add(R.layout.address_check, "layout/address_check_0", AddressCheckBinding::new);
        add(R.layout.my_data_customer_data, "layout/my_data_customer_data_0", CustomerDataBinding::new);
        add(R.layout.change_contact_data, "layout/change_contact_data_0", ChangeContactDataBinding::new);
        add(R.layout.activity_my_data_bank_account, "layout/activity_my_data_bank_account_0", BankAccountBinding::new);
        add(R.layout.change_bank_account, "layout/change_bank_account_0", ChangeBankAccountBinding::new);
        add(R.layout.pinpuks, "layout/pinpuks_0", PinPuksBinding::new);
        add(R.layout.legi_pin, "layout/legi_pin_0", LegiPinBinding::new);
        add(R.layout.fullscreen_dialog, "layout/fullscreen_dialog_0", FullscreenDialogBinding::new);
        add(R.layout.opt_in, "layout/opt_in_0", OptInBinding::new);
        // The prepaid balance card of the overview.
        add(R.layout.prepaid_balance, "layout/prepaid_balance_0", PrepaidBalanceBinding::new);
        // The older connection data screen (records and their setting).
        add(R.layout.activity_connection_data, "layout/activity_connection_data_0", ActivityConnectionDataBinding::new);
        // The older re-authentication screen.
        add(R.layout.reauthenticate, "layout/reauthenticate_0", obfuscated.ReauthenticateBinding::new);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // The tariff change, option, data pass and contract screens bring their own mapper.
        return Collections.singletonList(new TariffAndOptionsDataBinderMapper());
    }
}
