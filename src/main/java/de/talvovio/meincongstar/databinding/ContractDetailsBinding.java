/*
 * Keeps the contract details views in step with one of two view models. The current screen's view
 * model is set through setVm, and its single UI state is watched as a flow; whenever it is present
 * it wins. Otherwise the older screen's view model is used, and each of its LiveData values is
 * watched in its own field slot. A change in any watched value, or a new view model, marks
 * dirtyFlags and requests a rebind. executeBindings then clears the flags and rewrites every view
 * from the current values, and taps on the teaser button or the code go back to whichever view
 * model is set.
 */
package de.talvovio.meincongstar.databinding;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.compose.ui.platform.ComposeView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewDataBindingKtx;
import androidx.lifecycle.LiveData;

import de.talvovio.meincongstar.features.contracts.ContractDetailsActivity;
import de.talvovio.meincongstar.features.contracts.ContractDetailsViewModel;
import de.talvovio.meincongstar.features.contracts.ContractDetailsViewModel.PendingAction;
import de.talvovio.meincongstar.features.contracts.ContractDetailsViewModel.ViewAction;
import de.talvovio.meincongstar.features.contracts.mars.ContractSummary;
import de.talvovio.meincongstar.features.contracts.mars.LegitimationStatus;
import de.talvovio.meincongstar.features.contractselection.ContractDetailsUiState;
import de.talvovio.penny.R;

/**
 * Binds the contract details (contract_details) of the older screen to its
 * {@link ContractDetailsViewModel} ({@link #setViewModel}) and of the current screen to its
 * {@link de.talvovio.meincongstar.features.contractselection.ContractDetailsViewModel}
 * ({@link #setVm}): the contract's product, number, state, dates, a progress bar while it loads
 * (older screen), and the teaser of what the contract still waits for, with its button (activate
 * the SIM card or the eSIM, or start the legitimation) and the legitimation code, which a tap copies.
 */
public class ContractDetailsBinding extends ViewDataBinding {

    /**
     * Local field ids, one per observed value. Each id is the slot index given to
     * updateLiveDataRegistration or updateStateFlowRegistration, and also the bit that
     * onFieldChange sets in dirtyFlags. Ids 0 to 8 fill the nine slots the constructor reserves.
     */
    private static final int FIELD_LOADING = 0;
    private static final int FIELD_CONTRACT = 1;
    private static final int FIELD_START_DATE = 2;
    private static final int FIELD_END_DATE = 3;
    private static final int FIELD_PENDING_ACTION = 4;
    private static final int FIELD_HEADLINE = 5;
    private static final int FIELD_INFO_TEXT = 6;
    private static final int FIELD_LEGITIMATION = 7;
    private static final int FIELD_UI_STATE = 8;
    /**
     * Bit 9 sits just above the nine field bits, so a new view model is recorded without
     * overlapping any field's change bit.
     */
    private static final long FLAG_VIEW_MODEL = 1L << 9;

    /**
     * Maps each view id to its index in the bindings array that mapBindings fills; index 0 belongs
     * to the root layout, which has no entry here.
     */
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.toolbar, 1);
        VIEWS_WITH_IDS.put(R.id.contract_details_progress, 2);
        VIEWS_WITH_IDS.put(R.id.contract_details_action_teaser, 3);
        VIEWS_WITH_IDS.put(R.id.contract_details_action_headline, 4);
        VIEWS_WITH_IDS.put(R.id.contract_details_action_info_text, 5);
        VIEWS_WITH_IDS.put(R.id.contract_details_legitimation_code, 6);
        VIEWS_WITH_IDS.put(R.id.contract_details_action_button, 7);
        VIEWS_WITH_IDS.put(R.id.contract_details_product_name, 8);
        VIEWS_WITH_IDS.put(R.id.contract_details_msisdn, 9);
        VIEWS_WITH_IDS.put(R.id.contract_details_contract_number, 10);
        VIEWS_WITH_IDS.put(R.id.contract_details_start_date, 11);
        VIEWS_WITH_IDS.put(R.id.contract_details_end_date, 12);
        VIEWS_WITH_IDS.put(R.id.contract_details_status, 13);
        VIEWS_WITH_IDS.put(R.id.composeErrorView, 14);
    }

    public final Toolbar toolbar;
    public final ProgressBar contractDetailsProgress;
    public final LinearLayout contractDetailsActionTeaser;
    public final TextView contractDetailsActionHeadline;
    public final TextView contractDetailsActionInfoText;
    public final TextView contractDetailsLegitimationCode;
    public final Button contractDetailsActionButton;
    public final TextView contractDetailsProductName;
    public final TextView contractDetailsMsisdn;
    public final TextView contractDetailsContractNumber;
    public final TextView contractDetailsStartDate;
    public final TextView contractDetailsEndDate;
    public final TextView contractDetailsStatus;
    public final ComposeView composeErrorView;

    @Nullable
    private ContractDetailsViewModel viewModel;
    @Nullable
    private ContractDetailsActivity activity;
    @Nullable
    private de.talvovio.meincongstar.features.contractselection.ContractDetailsViewModel vm;
    /**
     * Starts with every bit set, so the first pass binds all views; zero means nothing is waiting
     * to be bound.
     */
    private long dirtyFlags = -1L;

    public ContractDetailsBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        // mapBindings collects the inflated views into 15 slots: the root plus the 14 ids listed
        // above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, null, VIEWS_WITH_IDS));
    }

    private ContractDetailsBinding(@Nullable DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 9 reserves one observer slot for each field id from 0 to 8.
        super(bindingComponent, root, 9);
        this.toolbar = (Toolbar) bindings[1];
        this.contractDetailsProgress = (ProgressBar) bindings[2];
        this.contractDetailsActionTeaser = (LinearLayout) bindings[3];
        this.contractDetailsActionHeadline = (TextView) bindings[4];
        this.contractDetailsActionInfoText = (TextView) bindings[5];
        this.contractDetailsLegitimationCode = (TextView) bindings[6];
        this.contractDetailsActionButton = (Button) bindings[7];
        this.contractDetailsProductName = (TextView) bindings[8];
        this.contractDetailsMsisdn = (TextView) bindings[9];
        this.contractDetailsContractNumber = (TextView) bindings[10];
        this.contractDetailsStartDate = (TextView) bindings[11];
        this.contractDetailsEndDate = (TextView) bindings[12];
        this.contractDetailsStatus = (TextView) bindings[13];
        this.composeErrorView = (ComposeView) bindings[14];
        ((LinearLayout) bindings[0]).setTag(null);
        setRootTag(root);
        // The listeners are attached once, here, and look up the view models only when tapped, so
        // they follow later calls to setVm or setViewModel.
        contractDetailsActionButton.setOnClickListener(view -> onActionClicked());
        contractDetailsLegitimationCode.setOnClickListener(view -> copyLegitimationCode(view.getContext()));
        // Marks everything dirty so the views are bound even before any view model is set. With
        // neither model set, all texts end up empty and the progress bar, teaser, button and code
        // are hidden.
        invalidateAll();
    }

    /** The contract details inflated for the current app's screen. */
    public static ContractDetailsBinding inflate(LayoutInflater inflater) {
        // Inflated without a parent and not attached, so the caller must add the root view itself.
        return DataBindingUtil.inflate(inflater, R.layout.contract_details, null, false);
    }

    /** Activates the SIM, or continues the legitimation in the PostIdent app. */
    private void onActionClicked() {
        // When the current screen's view model is set, it takes every tap and decides the action
        // itself; the older view model is consulted only without it.
        if (vm != null) {
            vm.onPrimaryButtonClick();
            return;
        }
        ContractDetailsViewModel model = viewModel;
        if (model == null) return;
        // The pending action is read at tap time; null, NONE or any value other than the two
        // handled here makes the tap do nothing.
        if (model.getPendingAction().getValue() == PendingAction.ACTIVATE_SIM) {
            model.activateContract();
        } else if (model.getPendingAction().getValue() == PendingAction.START_LEGITIMATION) {
            // Opening the PostIdent app is only posted as a view action; whatever observes
            // viewActions has to carry it out.
            model.getViewActions().setValue(ViewAction.OPEN_POSTIDENT_APP);
        }
    }

    /** Puts the legitimation code on the clipboard, so it can be entered in the PostIdent app. */
    private void copyLegitimationCode(Context context) {
        ContractDetailsViewModel model = viewModel;
        LegitimationStatus.PendingLegitimation pending = model != null ? model.getPendingLegitimation().getValue() : null;
        ContractDetailsUiState state = vm != null ? vm.getUiState().getValue() : null;
        // The current state's code takes precedence over the older pending legitimation. Only when
        // the state itself is null is the pending code used; a state that is present but has no
        // code copies nothing.
        String code = state != null ? state.getLegitimationCode() : pending != null ? pending.getIdentificationCode() : null;
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // A null code also covers the case where neither view model is set (state and pending are
        // then both null), so model is never dereferenced below while null.
        if (code == null || clipboard == null) return;
        clipboard.setPrimaryClip(ClipData.newPlainText(
                context.getString(R.string.contract_details_legitimation_code_label), code));
        // The confirmation goes to the side whose view model is set: the current view model is
        // told directly, while the older one gets a view action.
        if (vm != null) {
            vm.onLegitimationCodeCopied();
        } else {
            model.getViewActions().setValue(ViewAction.SHOW_LEGITIMATION_CODE_COPIED);
        }
    }

    @Nullable
    public ContractDetailsViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(@Nullable ContractDetailsViewModel viewModel) {
        // The flag only records the change; requestRebind schedules executeBindings, which
        // rewrites every view anyway.
        this.viewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= FLAG_VIEW_MODEL;
        }
        requestRebind();
    }

    @Nullable
    public de.talvovio.meincongstar.features.contractselection.ContractDetailsViewModel getVm() {
        return vm;
    }

    public void setVm(@Nullable de.talvovio.meincongstar.features.contractselection.ContractDetailsViewModel vm) {
        this.vm = vm;
        synchronized (this) {
            dirtyFlags |= FLAG_VIEW_MODEL;
        }
        requestRebind();
    }

    @Nullable
    public ContractDetailsActivity getActivity() {
        return activity;
    }

    public void setActivity(@Nullable ContractDetailsActivity activity) {
        // Only stored: no flag is set and no rebind is requested, and no binding code here reads
        // it.
        this.activity = activity;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No variable is bound by id; callers must use the typed setters. The false return tells
        // generic callers that the id was not taken.
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Setting all bits, including the view model flag, forces a full pass.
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
            // Any change to an observed value sets that field's bit and returns true so the
            // framework schedules a rebind. Which field changed does not narrow what
            // executeBindings rewrites.
            dirtyFlags |= 1L << localFieldId;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Flags are cleared before values are read, so a change that arrives during this pass
            // sets a bit again and leaves the binding pending instead of being lost.
            dirtyFlags = 0;
        }
        if (vm != null) {
            // With the current view model set, only its UI state flow is watched, in slot 8, and
            // the older view model's values are skipped entirely.
            ViewDataBindingKtx.updateStateFlowRegistration(this, FIELD_UI_STATE, vm.getUiState());
            bindUiState(vm.getUiState().getValue());
            return;
        }
        ContractDetailsViewModel model = viewModel;

        // Each observe call registers the LiveData in its slot and reads its present value; when
        // no view model is set, every slot gets null.
        Boolean loading = observe(FIELD_LOADING, model != null ? model.getLoading() : null);
        // Only a true value shows the bar; false and a not-yet-set null both hide it.
        contractDetailsProgress.setVisibility(Boolean.TRUE.equals(loading) ? View.VISIBLE : View.GONE);

        ContractSummary contract = observe(FIELD_CONTRACT, model != null ? model.getSelectedContract() : null);
        // The state enum supplies a string resource id; a contract without a state shows no status
        // text.
        contractDetailsStatus.setText(contract != null && contract.getProductState() != null
                ? contractDetailsStatus.getResources().getString(contract.getProductState().nameResId) : null);
        contractDetailsProductName.setText(contract != null ? contract.getProductName() : null);
        contractDetailsMsisdn.setText(contract != null && contract.getMsisdn() != null
                ? contract.getMsisdn().toFormattedPhoneNumberString() : null);
        contractDetailsContractNumber.setText(contract != null ? contract.getContractNumber() : null);
        contractDetailsStartDate.setText(observe(FIELD_START_DATE, model != null ? model.getStartDate() : null));
        contractDetailsEndDate.setText(observe(FIELD_END_DATE, model != null ? model.getEndDate() : null));

        PendingAction action = observe(FIELD_PENDING_ACTION, model != null ? model.getPendingAction() : null);
        Integer headline = observe(FIELD_HEADLINE, model != null ? model.getActionHeadline() : null);
        Integer infoText = observe(FIELD_INFO_TEXT, model != null ? model.getActionInfoText() : null);
        LegitimationStatus.PendingLegitimation pending =
                observe(FIELD_LEGITIMATION, model != null ? model.getPendingLegitimation() : null);
        // The teaser needs both a real action and a headline. ACTIVATE_SIM with a null headline
        // stays hidden, while NONE hides the teaser whatever the headline is.
        boolean showTeaser = action != null && action != PendingAction.NONE && headline != null;
        contractDetailsActionTeaser.setVisibility(showTeaser ? View.VISIBLE : View.GONE);
        // A null headline or info text keeps the text that was last set; the teaser itself is
        // hidden whenever the headline is null.
        if (headline != null) contractDetailsActionHeadline.setText(headline);
        if (infoText != null) contractDetailsActionInfoText.setText(infoText);
        // The button label follows the action; NONE, null or any other action hides only the
        // button.
        if (action == PendingAction.ACTIVATE_SIM) {
            contractDetailsActionButton.setText(R.string.contract_details_activate_sim);
            contractDetailsActionButton.setVisibility(View.VISIBLE);
        } else if (action == PendingAction.START_LEGITIMATION) {
            contractDetailsActionButton.setText(R.string.contract_details_start_legitimation);
            contractDetailsActionButton.setVisibility(View.VISIBLE);
        } else {
            contractDetailsActionButton.setVisibility(View.GONE);
        }
        // The code line appears only for START_LEGITIMATION with a non-null pending code; for
        // example, ACTIVATE_SIM hides it even if a pending code exists. The code is inserted into
        // a formatted string resource.
        boolean showCode = action == PendingAction.START_LEGITIMATION && pending != null && pending.getIdentificationCode() != null;
        contractDetailsLegitimationCode.setVisibility(showCode ? View.VISIBLE : View.GONE);
        if (showCode) {
            contractDetailsLegitimationCode.setText(contractDetailsLegitimationCode.getContext()
                    .getString(R.string.contract_details_legitimation_code, pending.getIdentificationCode()));
        }
    }

    /** The current screen's state: the same views, the teaser's button named by the state. */
    private void bindUiState(@Nullable ContractDetailsUiState state) {
        // This state carries no loading value, so on this path the bar is always hidden.
        contractDetailsProgress.setVisibility(View.GONE);
        contractDetailsProductName.setText(state != null ? state.getProductName() : null);
        contractDetailsMsisdn.setText(state != null ? state.getMsisdn() : null);
        contractDetailsContractNumber.setText(state != null ? state.getContractNumber() : null);
        contractDetailsStatus.setText(state != null ? state.getStatus() : null);
        contractDetailsStartDate.setText(state != null ? state.getStartDate() : null);
        contractDetailsEndDate.setText(state != null ? state.getEndDate() : null);
        Integer headline = state != null ? state.getHeadline() : null;
        // Unlike the older path, the teaser depends only on the headline, and the button
        // separately on buttonText. A headline without button text therefore shows the teaser with
        // no button.
        contractDetailsActionTeaser.setVisibility(headline != null ? View.VISIBLE : View.GONE);
        if (headline != null) contractDetailsActionHeadline.setText(headline);
        if (state != null && state.getInfoText() != null) contractDetailsActionInfoText.setText(state.getInfoText());
        Integer buttonText = state != null ? state.getButtonText() : null;
        contractDetailsActionButton.setVisibility(buttonText != null ? View.VISIBLE : View.GONE);
        if (buttonText != null) contractDetailsActionButton.setText(buttonText);
        String code = state != null ? state.getLegitimationCode() : null;
        // Any non-null code shows the line; no action is checked on this path.
        contractDetailsLegitimationCode.setVisibility(code != null ? View.VISIBLE : View.GONE);
        if (code != null) {
            contractDetailsLegitimationCode.setText(contractDetailsLegitimationCode.getContext()
                    .getString(R.string.contract_details_legitimation_code, code));
        }
    }

    @Nullable
    private <T> T observe(int field, @Nullable LiveData<T> liveData) {
        // Registering here makes a change in this LiveData call onFieldChange with this field id.
        // Passing null drops the slot's earlier registration, so values of a view model that has
        // been cleared stop being watched.
        updateLiveDataRegistration(field, liveData);
        return liveData != null ? liveData.getValue() : null;
    }
}
