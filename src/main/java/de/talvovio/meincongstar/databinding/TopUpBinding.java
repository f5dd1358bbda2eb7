/*
 * Connects the top-up choice screen to its view model. The constructor attaches a click listener
 * to each of the three buttons, and each reads the viewModel field when clicked, so clicks before
 * setViewModel do nothing. A binding pass observes the view model's loading LiveData in slot 0 and
 * shows the progress bar only while it holds TRUE. The buttons stay enabled during loading; only
 * the progress bar changes.
 */
package de.talvovio.meincongstar.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import de.talvovio.meincongstar.features.topup.legacy.TopUpViewModel;
import de.talvovio.penny.R;

/**
 * Binds the older top-up screen (topup) to its {@link TopUpViewModel}: the ways to top up, each a
 * button that goes to the view model, and a progress bar while the customer loads.
 */
public class TopUpBinding extends ViewDataBinding {

    /**
     * The single observed slot; its dirty bit is 1L << 0 = 1.
     */
    private static final int FIELD_LOADING = 0;
    /**
     * Bit 1, above the loading bit, so the two flags can be set together as 3.
     */
    private static final long FLAG_VIEW_MODEL = 1L << 1;

    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.topup_progress, 1);
        VIEWS_WITH_IDS.put(R.id.topup_direct_debit_button, 2);
        VIEWS_WITH_IDS.put(R.id.topup_cash_code_button, 3);
        VIEWS_WITH_IDS.put(R.id.topup_comfort_button, 4);
    }

    public final ProgressBar topupProgress;
    public final Button topupDirectDebitButton;
    public final Button topupCashCodeButton;
    public final Button topupComfortButton;

    @Nullable
    private TopUpViewModel viewModel;
    private long dirtyFlags = -1L;

    public TopUpBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        // 5 slots: the root at 0 and the four ids at 1 to 4.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, VIEWS_WITH_IDS));
    }

    private TopUpBinding(@Nullable DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 1 observed value slot, used by FIELD_LOADING.
        super(bindingComponent, root, 1);
        this.topupProgress = (ProgressBar) bindings[1];
        this.topupDirectDebitButton = (Button) bindings[2];
        this.topupCashCodeButton = (Button) bindings[3];
        this.topupComfortButton = (Button) bindings[4];
        ((LinearLayout) bindings[0]).setTag(null);
        setRootTag(root);
        // Each button forwards to its own view model method when a view model is set, and does
        // nothing otherwise.
        topupDirectDebitButton.setOnClickListener(view -> {
            if (viewModel != null) viewModel.onDirectDebitClicked();
        });
        topupCashCodeButton.setOnClickListener(view -> {
            if (viewModel != null) viewModel.onCashCodeClicked();
        });
        topupComfortButton.setOnClickListener(view -> {
            if (viewModel != null) viewModel.onComfortTopUpClicked();
        });
        // First pass request; without a view model the progress bar starts GONE.
        invalidateAll();
    }

    @Nullable
    public TopUpViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(@Nullable TopUpViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // Marks the view model bit and schedules a pass that registers the new model's loading
            // value.
            dirtyFlags |= FLAG_VIEW_MODEL;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // All bits set; any nonzero word counts as pending.
            dirtyFlags = -1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Pending until executeBindings runs after construction, a setter, invalidateAll or a
            // loading change.
            return dirtyFlags != 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        synchronized (this) {
            // Slot 0 maps to bit 1; returning true asks the base class for a pass.
            dirtyFlags |= 1L << localFieldId;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Flags are cleared first, so a change reported during the pass marks the binding
            // dirty again.
            dirtyFlags = 0;
        }
        LiveData<Boolean> loading = viewModel != null ? viewModel.getLoading() : null;
        // Re-registered on every pass, so a replaced view model's loading LiveData takes over slot
        // 0.
        updateLiveDataRegistration(FIELD_LOADING, loading);
        // Null LiveData, null value and false all count as not loading; only TRUE shows the bar.
        boolean isLoading = loading != null && Boolean.TRUE.equals(loading.getValue());
        // GONE rather than INVISIBLE, so the bar takes no space while not loading.
        topupProgress.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }
}
