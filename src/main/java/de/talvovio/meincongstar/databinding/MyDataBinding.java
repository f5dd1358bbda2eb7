/*
 * Wires the account menu's fifteen views to one nullable MyDataViewModel. The public constructor
 * maps the layout into a 15-slot array and passes it to the private constructor, which casts each
 * slot, attaches the click listeners and requests a first bind. A tap either calls an open method
 * on the view model or pushes a NavigationEvent through post. bindAll reads five view-model values
 * through observe and sets visibility and the tariff entry's enabled state from them. Until
 * setViewModel is called, taps do nothing and bindAll hands null to observe in all five slots.
 */
package de.talvovio.meincongstar.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;

import de.talvovio.meincongstar.features.mydata.MyDataViewModel;
import de.talvovio.meincongstar.features.mydata.MyDataViewModel.NavigationEvent;
import de.talvovio.penny.R;

/**
 * Binds the list of account entries (my_data) to the {@link MyDataViewModel}: each tap asks the
 * view model for the screen to open; the prolongation, device purchase and itemised-statement
 * entries show only when the contract offers them, and the tariff change entry shows its loading.
 */
public class MyDataBinding extends LegacyViewDataBinding {

    /**
     * Maps each view's resource id to its slot in the array that mapBindings fills. Slot 0 is the
     * root LinearLayout, so the ids take slots 1 to 14 and the array has 15 slots.
     */
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.my_data_toolbar, 1);
        VIEWS_WITH_IDS.put(R.id.my_data_customer_data, 2);
        VIEWS_WITH_IDS.put(R.id.my_data_my_contract, 3);
        VIEWS_WITH_IDS.put(R.id.my_data_change_tariff, 4);
        VIEWS_WITH_IDS.put(R.id.my_data_change_tariff_loading, 5);
        VIEWS_WITH_IDS.put(R.id.my_data_prolong_contract, 6);
        VIEWS_WITH_IDS.put(R.id.my_data_device_purchase, 7);
        VIEWS_WITH_IDS.put(R.id.my_data_bank_account, 8);
        VIEWS_WITH_IDS.put(R.id.my_data_pin_puk, 9);
        VIEWS_WITH_IDS.put(R.id.my_data_change_password, 10);
        VIEWS_WITH_IDS.put(R.id.my_data_activate_sim_card, 11);
        VIEWS_WITH_IDS.put(R.id.my_data_legi_pin, 12);
        VIEWS_WITH_IDS.put(R.id.my_data_evn_pdf, 13);
        VIEWS_WITH_IDS.put(R.id.my_data_contact_data_locked, 14);
    }

    public final LinearLayout myDataView;
    public final Toolbar myDataToolbar;
    public final TextView myDataCustomerData;
    public final TextView myDataMyContract;
    public final TextView myDataChangeTariff;
    public final ProgressBar myDataChangeTariffLoading;
    public final TextView myDataProlongContract;
    public final TextView myDataDevicePurchase;
    public final TextView myDataBankAccount;
    public final TextView myDataPinPuk;
    public final TextView myDataChangePassword;
    public final TextView myDataActivateSimCard;
    public final TextView myDataLegiPin;
    public final TextView myDataEvnPdf;
    public final TextView myDataContactDataLocked;

    @Nullable
    private MyDataViewModel viewModel;

    public MyDataBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, null, VIEWS_WITH_IDS));
    }

    private MyDataBinding(@Nullable DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 5 given to the superclass matches the five observe slots, 0 to 4, that bindAll uses.
        super(bindingComponent, root, 5);
        this.myDataView = (LinearLayout) bindings[0];
        this.myDataToolbar = (Toolbar) bindings[1];
        this.myDataCustomerData = (TextView) bindings[2];
        this.myDataMyContract = (TextView) bindings[3];
        this.myDataChangeTariff = (TextView) bindings[4];
        this.myDataChangeTariffLoading = (ProgressBar) bindings[5];
        this.myDataProlongContract = (TextView) bindings[6];
        this.myDataDevicePurchase = (TextView) bindings[7];
        this.myDataBankAccount = (TextView) bindings[8];
        this.myDataPinPuk = (TextView) bindings[9];
        this.myDataChangePassword = (TextView) bindings[10];
        this.myDataActivateSimCard = (TextView) bindings[11];
        this.myDataLegiPin = (TextView) bindings[12];
        this.myDataEvnPdf = (TextView) bindings[13];
        this.myDataContactDataLocked = (TextView) bindings[14];
        // Clears the root layout's tag before setRootTag links the root view to this binding.
        myDataView.setTag(null);
        setRootTag(root);
        // Each listener reads viewModel at tap time rather than at construction. A view model set
        // later is therefore used, and taps made before it is set are ignored.
        myDataCustomerData.setOnClickListener(view -> {
            if (viewModel != null) viewModel.openCustomerData();
        });
        myDataMyContract.setOnClickListener(view -> {
            if (viewModel != null) viewModel.openMyContract();
        });
        myDataChangeTariff.setOnClickListener(view -> {
            if (viewModel != null) viewModel.openChangeTariff();
        });
        // The prolongation, device purchase, bank account and SIM activation entries go through
        // post instead of an open method on the view model.
        myDataProlongContract.setOnClickListener(view -> post(NavigationEvent.PROLONG_CONTRACT));
        myDataDevicePurchase.setOnClickListener(view -> post(NavigationEvent.DEVICE_PURCHASE));
        myDataBankAccount.setOnClickListener(view -> post(NavigationEvent.BANK_ACCOUNT));
        myDataPinPuk.setOnClickListener(view -> {
            if (viewModel != null) viewModel.openPinPuk();
        });
        myDataChangePassword.setOnClickListener(view -> {
            if (viewModel != null) viewModel.openChangePassword();
        });
        myDataActivateSimCard.setOnClickListener(view -> post(NavigationEvent.ACTIVATE_SIM_CARD));
        myDataLegiPin.setOnClickListener(view -> {
            if (viewModel != null) viewModel.openLegiPin();
        });
        myDataEvnPdf.setOnClickListener(view -> {
            if (viewModel != null) viewModel.openEvnPdf();
        });
        // Requests a first bind, so the conditional entries get their visibility even while
        // viewModel is still null.
        invalidateAll();
    }

    /**
     * Sets the event on the view model's navigation events. When no view model is set, the tap is
     * dropped without an error.
     */
    private void post(NavigationEvent event) {
        if (viewModel != null) viewModel.getNavigationEvents().setValue(event);
    }

    @Nullable
    public MyDataViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(@Nullable MyDataViewModel viewModel) {
        // The field is assigned before variableChanged, so the rebind that call triggers reads the
        // new model.
        this.viewModel = viewModel;
        variableChanged();
    }

    @Override
    protected void bindAll() {
        MyDataViewModel model = viewModel;
        // A null flag and a false flag both count as not loading. Boolean.TRUE.equals avoids
        // unboxing a null value.
        boolean loading = Boolean.TRUE.equals(observe(0, model != null ? model.getTariffChangeFlag() : null));
        bindVisible(myDataChangeTariffLoading, loading);
        // While the tariff change loads, the entry is disabled as well as the spinner being shown,
        // so it cannot be tapped again until the flag turns false.
        myDataChangeTariff.setEnabled(!loading);
        // The prolongation, device purchase, statement and locked contact-data entries follow
        // slots 1 to 4. Their values go to bindVisible exactly as observe returns them, so how a
        // null value is shown rests on bindVisible.
        bindVisible(myDataProlongContract, observe(1, model != null ? model.getProlongationVisible() : null));
        bindVisible(myDataDevicePurchase, observe(2, model != null ? model.getDevicePurchaseVisible() : null));
        bindVisible(myDataEvnPdf, observe(3, model != null ? model.getBillsVisible() : null));
        bindVisible(myDataContactDataLocked, observe(4, model != null ? model.getContactDataLocked() : null));
    }
}
