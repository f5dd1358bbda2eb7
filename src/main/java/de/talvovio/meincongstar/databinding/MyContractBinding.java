/*
 * Connects the contract layout to three variables. A MyContractViewModel supplies the shown data
 * and the prolong and terminate actions. A StartChangeTariffProcessViewModel supplies the tariff
 * change and its loading state. A MyContractActivity clears focus when the root is tapped. Every
 * setter and every change of the ten observed LiveData fields marks the layout dirty, and bindAll
 * then resets all views from the current values. Click listeners read the variables at click time
 * and do nothing while the variable they need is null.
 */
package de.talvovio.meincongstar.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;

import de.talvovio.meincongstar.features.mycontract.MyContractActivity;
import de.talvovio.meincongstar.features.mycontract.MyContractViewModel;
import de.talvovio.meincongstar.features.mydata.StartChangeTariffProcessViewModel;
import de.talvovio.meincongstar.shared.database.Contract;
import de.talvovio.penny.R;

/**
 * Binds the contract screen (my_contract) to the {@link MyContractViewModel}: customer and
 * contract number, state and dates, the prolongation and termination buttons (shown while the
 * contract has their links) and the tariff change button of the
 * {@link StartChangeTariffProcessViewModel}, which is disabled while it loads.
 */
public class MyContractBinding extends LegacyViewDataBinding {

    /**
     * View id to binding slot. Slot 0 is the root LinearLayout, so mapBindings needs 15 slots.
     */
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.toolbar_my_contract, 1);
        VIEWS_WITH_IDS.put(R.id.my_contract_customer_number, 2);
        VIEWS_WITH_IDS.put(R.id.my_contract_contract_number, 3);
        VIEWS_WITH_IDS.put(R.id.my_contract_product_state, 4);
        VIEWS_WITH_IDS.put(R.id.my_contract_start_date, 5);
        VIEWS_WITH_IDS.put(R.id.my_contract_earliest_end_date_label, 6);
        VIEWS_WITH_IDS.put(R.id.my_contract_earliest_end_date, 7);
        VIEWS_WITH_IDS.put(R.id.my_contract_end_date_requested_label, 8);
        VIEWS_WITH_IDS.put(R.id.my_contract_end_date_requested, 9);
        VIEWS_WITH_IDS.put(R.id.my_contract_last_termination_period, 10);
        VIEWS_WITH_IDS.put(R.id.my_contract_loading, 11);
        VIEWS_WITH_IDS.put(R.id.my_contract_change_tariff, 12);
        VIEWS_WITH_IDS.put(R.id.my_contract_prolong, 13);
        VIEWS_WITH_IDS.put(R.id.my_contract_terminate, 14);
    }

    public final LinearLayout rootView;
    public final Toolbar toolbarMyContract;
    public final TextView myContractCustomerNumber;
    public final TextView myContractContractNumber;
    public final TextView myContractProductState;
    public final TextView myContractStartDate;
    public final TextView myContractEarliestEndDateLabel;
    public final TextView myContractEarliestEndDate;
    public final TextView myContractEndDateRequestedLabel;
    public final TextView myContractEndDateRequested;
    public final TextView myContractLastTerminationPeriod;
    public final ProgressBar myContractLoading;
    public final Button myContractChangeTariff;
    public final Button myContractProlong;
    public final Button myContractTerminate;

    @Nullable
    private MyContractViewModel viewModel;
    @Nullable
    private StartChangeTariffProcessViewModel vmChangeTariff;
    @Nullable
    private MyContractActivity handleClick;

    public MyContractBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, null, VIEWS_WITH_IDS));
    }

    private MyContractBinding(@Nullable DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The ten local fields are numbered 0 to 9 in bindAll. A newly observed LiveData needs a
        // number below this count, which sizes the binding's table of observed fields.
        super(bindingComponent, root, 10);
        this.rootView = (LinearLayout) bindings[0];
        this.toolbarMyContract = (Toolbar) bindings[1];
        this.myContractCustomerNumber = (TextView) bindings[2];
        this.myContractContractNumber = (TextView) bindings[3];
        this.myContractProductState = (TextView) bindings[4];
        this.myContractStartDate = (TextView) bindings[5];
        this.myContractEarliestEndDateLabel = (TextView) bindings[6];
        this.myContractEarliestEndDate = (TextView) bindings[7];
        this.myContractEndDateRequestedLabel = (TextView) bindings[8];
        this.myContractEndDateRequested = (TextView) bindings[9];
        this.myContractLastTerminationPeriod = (TextView) bindings[10];
        this.myContractLoading = (ProgressBar) bindings[11];
        this.myContractChangeTariff = (Button) bindings[12];
        this.myContractProlong = (Button) bindings[13];
        this.myContractTerminate = (Button) bindings[14];
        // The root's layout tag is cleared here and replaced by this binding.
        rootView.setTag(null);
        setRootTag(root);
        // A tap on the root background asks the activity to clear the layout's focus.
        rootView.setOnClickListener(view -> {
            if (handleClick != null) handleClick.clearLayoutFocus();
        });
        myContractChangeTariff.setOnClickListener(view -> {
            // The click is passed on with the button's context. The loading state of this model,
            // observed as field 9, keeps the button disabled while it is true.
            if (vmChangeTariff != null) vmChangeTariff.onChangeTariffClicked(view.getContext());
        });
        myContractProlong.setOnClickListener(view -> {
            // The button does not navigate itself; it sets PROLONG_CONTRACT on the model's
            // navigation events LiveData. setValue runs on the main thread, as click listeners do.
            if (viewModel != null) viewModel.getNavigationEvents().setValue(MyContractViewModel.NavigationEvent.PROLONG_CONTRACT);
        });
        myContractTerminate.setOnClickListener(view -> {
            // Same path as prolonging, with TERMINATE_CONTRACT as the event.
            if (viewModel != null) viewModel.getNavigationEvents().setValue(MyContractViewModel.NavigationEvent.TERMINATE_CONTRACT);
        });
        invalidateAll();
    }

    @Nullable
    public MyContractViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(@Nullable MyContractViewModel viewModel) {
        this.viewModel = viewModel;
        // Each setter marks every bit dirty, so a new variable rebinds all views on the next pass.
        variableChanged();
    }

    @Nullable
    public StartChangeTariffProcessViewModel getVmChangeTariff() {
        return vmChangeTariff;
    }

    public void setVmChangeTariff(@Nullable StartChangeTariffProcessViewModel vmChangeTariff) {
        this.vmChangeTariff = vmChangeTariff;
        variableChanged();
    }

    @Nullable
    public MyContractActivity getHandleClick() {
        return handleClick;
    }

    public void setHandleClick(@Nullable MyContractActivity handleClick) {
        this.handleClick = handleClick;
        variableChanged();
    }

    /**
     * Runs on each rebind pass and resets every view. Each observe call re-registers its LiveData,
     * so after a model is replaced, the new model's data is followed.
     */
    @Override
    protected void bindAll() {
        MyContractViewModel model = viewModel;
        bindText(myContractCustomerNumber, observe(0, model != null ? model.getCustomerNumber() : null));
        // The contract is observed as a whole under field 1. Only its number is shown, and a null
        // contract clears the text.
        Contract contract = observe(1, model != null ? model.getContract() : null);
        bindText(myContractContractNumber, contract != null ? contract.getContractNumber() : null);
        bindText(myContractProductState, observe(2, model != null ? model.getProductState() : null));
        bindText(myContractStartDate, observe(3, model != null ? model.getStartDateService() : null));

        String earliestEndDate = observe(4, model != null ? model.getEarliestEndDate() : null);
        bindText(myContractEarliestEndDate, earliestEndDate);
        // Label and value share one condition, so a null date hides both, and any non-null date
        // shows both with the text set above.
        bindVisible(myContractEarliestEndDateLabel, earliestEndDate != null);
        bindVisible(myContractEarliestEndDate, earliestEndDate != null);

        String endDateRequested = observe(5, model != null ? model.getEndDateRequested() : null);
        bindText(myContractEndDateRequested, endDateRequested);
        bindVisible(myContractEndDateRequestedLabel, endDateRequested != null);
        bindVisible(myContractEndDateRequested, endDateRequested != null);

        String lastTerminationPeriod = observe(6, model != null ? model.getLastTerminationPeriod() : null);
        bindText(myContractLastTerminationPeriod, lastTerminationPeriod);
        // This row has no separate label, so only the text view is hidden while the value is null.
        bindVisible(myContractLastTerminationPeriod, lastTerminationPeriod != null);

        // Only whether a URL exists matters here: a non-null prolongation URL shows the button,
        // and null hides it. The same rule applies to termination below.
        bindVisible(myContractProlong, observe(7, model != null ? model.getProlongationUrl() : null) != null);
        bindVisible(myContractTerminate, observe(8, model != null ? model.getTerminationUrl() : null) != null);

        // A null loading value counts as not loading. For example, TRUE shows the spinner and
        // disables the tariff button, while FALSE or null hides the spinner and enables the
        // button.
        boolean loading = Boolean.TRUE.equals(observe(9, vmChangeTariff != null ? vmChangeTariff.getLoading() : null));
        bindVisible(myContractLoading, loading);
        myContractChangeTariff.setEnabled(!loading);
    }
}
