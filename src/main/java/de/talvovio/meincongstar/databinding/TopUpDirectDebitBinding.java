/*
 * Shows the loading state of the older direct-debit amount choice and turns a tap on one of three
 * buttons into the matching amount type for the model. The constructor looks up the views, gives
 * each button its fixed TopUpAmountType and calls invalidateAll to force a first pass.
 * executeBindings watches a single LiveData, the loading flag, through slot 0. A change to that
 * flag comes back through onFieldChange as bit 1 and triggers another pass. Only the progress
 * bar's visibility is bound; the buttons stay as the layout sets them.
 */
package de.talvovio.meincongstar.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import de.talvovio.meincongstar.features.topup.directdebit.legacy.TopUpDirectDebitViewModel;
import de.talvovio.meincongstar.features.topup.mars.TopUpAmountType;
import de.talvovio.penny.R;

/**
 * Binds the older amount choice for a top-up by direct debit (topup_direct_debit) to its
 * {@link TopUpDirectDebitViewModel}: one button per amount, and a progress bar while the customer
 * loads.
 */
public class TopUpDirectDebitBinding extends ViewDataBinding {

    /**
     * The one observed LiveData slot; a change to it sets bit 1 << 0.
     */
    private static final int FIELD_LOADING = 0;
    /**
     * Bit 1 is free because only slot 0 is used by an observed field.
     */
    private static final long FLAG_VIEW_MODEL = 1L << 1;

    /**
     * View id to index in the mapBindings array; index 0 is the root LinearLayout.
     */
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.toolbar, 1);
        VIEWS_WITH_IDS.put(R.id.topup_direct_debit_progress, 2);
        VIEWS_WITH_IDS.put(R.id.topup_direct_debit_fifteen, 3);
        VIEWS_WITH_IDS.put(R.id.topup_direct_debit_thirty, 4);
        VIEWS_WITH_IDS.put(R.id.topup_direct_debit_fifty, 5);
    }

    public final Toolbar toolbar;
    public final ProgressBar topupDirectDebitProgress;
    public final Button topupDirectDebitFifteen;
    public final Button topupDirectDebitThirty;
    public final Button topupDirectDebitFifty;

    @Nullable
    private TopUpDirectDebitViewModel viewModel;
    private long dirtyFlags = -1L;

    public TopUpDirectDebitBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        // Six slots are the root plus the five mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, VIEWS_WITH_IDS));
    }

    private TopUpDirectDebitBinding(@Nullable DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A single observed-field slot, matching FIELD_LOADING.
        super(bindingComponent, root, 1);
        this.toolbar = (Toolbar) bindings[1];
        this.topupDirectDebitProgress = (ProgressBar) bindings[2];
        this.topupDirectDebitFifteen = (Button) bindings[3];
        this.topupDirectDebitThirty = (Button) bindings[4];
        this.topupDirectDebitFifty = (Button) bindings[5];
        ((LinearLayout) bindings[0]).setTag(null);
        setRootTag(root);
        // Each button passes its own constant, so the model never has to work out an amount from
        // the view that was tapped.
        topupDirectDebitFifteen.setOnClickListener(view -> select(TopUpAmountType.FIFTEEN));
        topupDirectDebitThirty.setOnClickListener(view -> select(TopUpAmountType.THIRTY));
        topupDirectDebitFifty.setOnClickListener(view -> select(TopUpAmountType.FIFTY));
        invalidateAll();
    }

    /**
     * A tap before setViewModel is dropped.
     */
    private void select(TopUpAmountType amountType) {
        if (viewModel != null) viewModel.onAmountSelected(amountType);
    }

    @Nullable
    public TopUpDirectDebitViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(@Nullable TopUpDirectDebitViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= FLAG_VIEW_MODEL;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No variable ids are accepted; the model is set only through setViewModel.
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // All bits set means the next pass rebinds even without a model.
            dirtyFlags = -1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit, from the model or from the loading field, counts as pending.
            return dirtyFlags != 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        synchronized (this) {
            // Returning true tells the base class to schedule a rebind for the changed loading
            // flag.
            dirtyFlags |= 1L << localFieldId;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Cleared first, so a loading change during the pass marks the binding dirty again.
            dirtyFlags = 0;
        }
        // Registering null when there is no model drops the observation of a previous model's
        // flag.
        LiveData<Boolean> loading = viewModel != null ? viewModel.getLoading() : null;
        updateLiveDataRegistration(FIELD_LOADING, loading);
        // A missing model, a missing LiveData or a null value counts as not loading, so the
        // progress bar is GONE.
        boolean isLoading = loading != null && Boolean.TRUE.equals(loading.getValue());
        topupDirectDebitProgress.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }
}
