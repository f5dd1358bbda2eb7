/*
 * Binds the dashboard's four action buttons to a DashboardViewModel, showing each one only while
 * its LiveData holds true. The constructor hooks each click up to the model that is current when
 * the click happens. Unlike CurrentMixBinding, executeBindings checks its flags: a new model or
 * invalidateAll rebinds all four buttons, while a single LiveData change rebinds only its own
 * button. All flags live in one long guarded by the lock on this binding.
 */
package de.talvovio.meincongstar.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import de.talvovio.meincongstar.features.main.DashboardViewModel;
import de.talvovio.penny.R;

/**
 * Binds the overview (dashboard) to the {@link DashboardViewModel}: the top-up button of prepaid
 * contracts, the service-code buttons for SMS and call balances and the connection data button,
 * each shown only when the contract offers it.
 */
public class DashboardBinding extends ViewDataBinding {

    /**
     * Slots 0 to 3 are both LiveData registration slots and dirty-flag bits; bit 4 marks a new
     * view model.
     */
    private static final int FIELD_TOPUP = 0;
    private static final int FIELD_SMS_USSD = 1;
    private static final int FIELD_TELEPHONY_USSD = 2;
    private static final int FIELD_CONNECTION_DATA = 3;
    private static final long FLAG_VIEW_MODEL = 1L << 4;

    /**
     * The toolbar is at slot 1 and the buttons at slots 2 to 5; slot 0 is the root LinearLayout,
     * which is why mapBindings is asked for 6.
     */
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.data_consumption_toolbar, 1);
        VIEWS_WITH_IDS.put(R.id.dashboard_topup_button, 2);
        VIEWS_WITH_IDS.put(R.id.dashboard_sms_ussd_button, 3);
        VIEWS_WITH_IDS.put(R.id.dashboard_telephony_ussd_button, 4);
        VIEWS_WITH_IDS.put(R.id.dashboard_connection_data_button, 5);
    }

    public final Toolbar dataConsumptionToolbar;
    public final Button dashboardTopupButton;
    public final Button dashboardSmsUssdButton;
    public final Button dashboardTelephonyUssdButton;
    public final Button dashboardConnectionDataButton;

    @Nullable
    private DashboardViewModel viewModel;
    /**
     * -1 sets every bit, bit 4 included, so the first pass rebinds all four buttons.
     */
    private long dirtyFlags = -1L;

    public DashboardBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, VIEWS_WITH_IDS));
    }

    private DashboardBinding(@Nullable DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 4);
        this.dataConsumptionToolbar = (Toolbar) bindings[1];
        this.dashboardTopupButton = (Button) bindings[2];
        this.dashboardSmsUssdButton = (Button) bindings[3];
        this.dashboardTelephonyUssdButton = (Button) bindings[4];
        this.dashboardConnectionDataButton = (Button) bindings[5];
        ((LinearLayout) bindings[0]).setTag(null);
        setRootTag(root);
        // Each listener reads viewModel at click time, so it follows later setViewModel calls;
        // with no model a click does nothing.
        dashboardTopupButton.setOnClickListener(view -> {
            if (viewModel != null) viewModel.onChargeClicked();
        });
        dashboardSmsUssdButton.setOnClickListener(view -> {
            // Both service-code calls get the context of the clicked button.
            if (viewModel != null) viewModel.callSmsUssd(view.getContext());
        });
        dashboardTelephonyUssdButton.setOnClickListener(view -> {
            if (viewModel != null) viewModel.callTelephonyUssd(view.getContext());
        });
        dashboardConnectionDataButton.setOnClickListener(view -> {
            // The connection-data handler gets the clicked view itself, not its context.
            if (viewModel != null) viewModel.onConnectionDataClicked(view);
        });
        invalidateAll();
    }

    @Nullable
    public DashboardViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(@Nullable DashboardViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= FLAG_VIEW_MODEL;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returning false means no variable is taken by id; the model can only be set through
        // setViewModel.
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = -1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        synchronized (this) {
            // For example, a change to the telephony LiveData sets bit 2 (value 4), and only that
            // button is rebound on the next pass.
            dirtyFlags |= 1L << localFieldId;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long flags;
        // The flags are copied and cleared in one locked step; a change that arrives while binding
        // sets its bit again and is handled on the next pass.
        synchronized (this) {
            flags = dirtyFlags;
            dirtyFlags = 0;
        }
        DashboardViewModel model = viewModel;
        // After invalidateAll (-1) or setViewModel, bit 4 is set, so every block runs and
        // re-registers against the new model's LiveData; flags of 0b00010 rebind only the SMS
        // button.
        boolean all = (flags & FLAG_VIEW_MODEL) != 0;

        if (all || (flags & (1L << FIELD_TOPUP)) != 0) {
            bindVisibility(FIELD_TOPUP, model != null ? model.getShowPrepaidTopupButton() : null, dashboardTopupButton);
        }
        if (all || (flags & (1L << FIELD_SMS_USSD)) != 0) {
            bindVisibility(FIELD_SMS_USSD, model != null ? model.isSMSUSSDAvailable() : null, dashboardSmsUssdButton);
        }
        if (all || (flags & (1L << FIELD_TELEPHONY_USSD)) != 0) {
            bindVisibility(FIELD_TELEPHONY_USSD, model != null ? model.isTelephonyUSSDAvailable() : null, dashboardTelephonyUssdButton);
        }
        if (all || (flags & (1L << FIELD_CONNECTION_DATA)) != 0) {
            bindVisibility(FIELD_CONNECTION_DATA, model != null ? model.getShowConnectionDataButton() : null, dashboardConnectionDataButton);
        }
    }

    private void bindVisibility(int field, @Nullable LiveData<Boolean> visible, View view) {
        updateLiveDataRegistration(field, visible);
        // A null LiveData or a null value hides the button, just as false does.
        boolean isVisible = visible != null && Boolean.TRUE.equals(visible.getValue());
        view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }
}
