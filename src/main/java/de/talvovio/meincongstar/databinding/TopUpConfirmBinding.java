/*
 * Turns three LiveData values of the older top-up confirmation model into view state and passes
 * button clicks back to that model. The constructor looks up the views, wires the click and calls
 * invalidateAll, which marks everything dirty and asks for a rebind. executeBindings then clears
 * the flags and reads the amount, the IBAN and the loading state, registering each as an observed
 * field. A later change to one of them goes through onFieldChange, which sets that field's bit and
 * asks for another rebind. Each pass rebinds all views, whichever bits are set.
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
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import de.talvovio.meincongstar.features.topup.confirm.legacy.TopUpConfirmViewModel;
import de.talvovio.penny.R;

/**
 * Binds the older top-up confirmation (topup_confirm) to its {@link TopUpConfirmViewModel}: the
 * amount, the IBAN it is debited from, a progress bar while loading or topping up, and the confirm
 * button, which is off meanwhile.
 */
public class TopUpConfirmBinding extends ViewDataBinding {

    /**
     * Slot numbers of the observed LiveData; onFieldChange turns slot n into bit 1 << n, so a new
     * IBAN sets bit 2.
     */
    private static final int FIELD_AMOUNT = 0;
    private static final int FIELD_IBAN = 1;
    private static final int FIELD_LOADING = 2;
    /**
     * Bit 3 lies above the three field bits (1, 2, 4), so a new model can never be mistaken for a
     * field change.
     */
    private static final long FLAG_VIEW_MODEL = 1L << 3;

    /**
     * Maps each view id to its index in the array that mapBindings fills; index 0 is the root
     * layout, which needs no id.
     */
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.toolbar, 1);
        VIEWS_WITH_IDS.put(R.id.topup_confirm_amount, 2);
        VIEWS_WITH_IDS.put(R.id.topup_confirm_iban, 3);
        VIEWS_WITH_IDS.put(R.id.topup_confirm_progress, 4);
        VIEWS_WITH_IDS.put(R.id.topup_confirm_button, 5);
    }

    public final Toolbar toolbar;
    public final TextView topupConfirmAmount;
    public final TextView topupConfirmIban;
    public final ProgressBar topupConfirmProgress;
    public final Button topupConfirmButton;

    @Nullable
    private TopUpConfirmViewModel viewModel;
    private long dirtyFlags = -1L;

    public TopUpConfirmBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        // Six slots are the root plus the five views from VIEWS_WITH_IDS.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, VIEWS_WITH_IDS));
    }

    private TopUpConfirmBinding(@Nullable DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 3 is the number of observed-field slots and has to cover FIELD_AMOUNT through
        // FIELD_LOADING.
        super(bindingComponent, root, 3);
        this.toolbar = (Toolbar) bindings[1];
        this.topupConfirmAmount = (TextView) bindings[2];
        this.topupConfirmIban = (TextView) bindings[3];
        this.topupConfirmProgress = (ProgressBar) bindings[4];
        this.topupConfirmButton = (Button) bindings[5];
        ((LinearLayout) bindings[0]).setTag(null);
        setRootTag(root);
        // The model is read when the click happens, so a model set later still receives it; while
        // none is set, the click does nothing.
        topupConfirmButton.setOnClickListener(view -> {
            if (viewModel != null) viewModel.onConfirmClicked();
        });
        invalidateAll();
    }

    @Nullable
    public TopUpConfirmViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(@Nullable TopUpConfirmViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= FLAG_VIEW_MODEL;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Declines every variable id, so the model can only be given through setViewModel.
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // -1L sets all 64 bits, so hasPendingBindings reports true until the next
            // executeBindings.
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
            // The slot number from observe becomes the dirty bit, and returning true makes the
            // base class schedule a rebind.
            dirtyFlags |= 1L << localFieldId;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // The flags are cleared before the values are read, so a change that arrives during
            // this pass sets its bit again and leads to one more pass.
            dirtyFlags = 0;
        }
        // The model is read into a local once, so all three reads use the same model even if
        // setViewModel runs meanwhile.
        TopUpConfirmViewModel model = viewModel;
        // With no model, a null LiveData is registered, so the slot stops following the previous
        // model's amount.
        topupConfirmAmount.setText(observe(FIELD_AMOUNT, model != null ? model.getAmountText() : null));
        String iban = observe(FIELD_IBAN, model != null ? model.getIban() : null);
        // A null IBAN clears the text; otherwise the IBAN is filled into the topup_confirm_iban
        // string.
        topupConfirmIban.setText(iban != null ? topupConfirmIban.getContext().getString(R.string.topup_confirm_iban, iban) : null);
        // A missing model, a missing LiveData or a null value all count as not loading. For
        // example, a null value gives false, so the progress bar is GONE and the button is
        // enabled.
        boolean loading = Boolean.TRUE.equals(observe(FIELD_LOADING, model != null ? model.getLoading() : null));
        topupConfirmProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
        topupConfirmButton.setEnabled(!loading);
    }

    @Nullable
    private <T> T observe(int field, @Nullable LiveData<T> liveData) {
        // Registering on every pass replaces the previous LiveData in that slot, so after a model
        // change only the current model's data triggers rebinds.
        updateLiveDataRegistration(field, liveData);
        return liveData != null ? liveData.getValue() : null;
    }
}
