package obfuscated;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBindingKtx;
import androidx.databinding.adapters.TextViewBindingAdapter;

import de.talvovio.meincongstar.features.changebankaccount.ChangeBankAccountViewModel;
import de.talvovio.penny.R;
import de.talvovio.validation.ValidatedStateFlow;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;

/**
 * Binding for the change-bank-account layout. Observed values use these dirtyFlags bits, where
 * index n sets bit 1 << n: 0 iban value, 1 iban error, 2 acceptSepa value, 3 acceptSepa error, 4
 * customerName, 5 showBankAccountTitle, 6 isForeignIban, 7 sepaDetailsVisible; 0x100 is the view
 * model and 0x200 the initial binding.
 */
public final class ChangeBankAccountBinding2 extends ChangeBankAccountBinding {

    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final InverseBindingListener ibanTextListener;
    public long dirtyFlags = -1;

    static {
        // Every bound view is found by its id; slot 0 is the root layout.
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(R.id.change_bank_account_holder_name, 2);
        sViewsWithIds.put(R.id.change_bank_account_iban_layout, 3);
        sViewsWithIds.put(R.id.change_bank_account_iban_value, 4);
        sViewsWithIds.put(R.id.change_bank_account_foreign_iban, 5);
        sViewsWithIds.put(R.id.change_bank_account_terms_accept_sepa, 6);
        sViewsWithIds.put(R.id.change_bank_account_terms_sepa_label, 7);
        sViewsWithIds.put(R.id.change_bank_account_sepa_error, 8);
        sViewsWithIds.put(R.id.change_bank_account_details_toggle, 9);
        sViewsWithIds.put(R.id.change_bank_account_details, 10);
        sViewsWithIds.put(R.id.composeErrorView, 11);
    }

    public ChangeBankAccountBinding2(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, mapBindings(bindingComponent, root, 12, null, sViewsWithIds));
        // Two-way binding: edited IBAN text is written back through the field, so a change clears
        // an error it resolves. Typing before a view model is bound has no effect.
        this.ibanTextListener = new InverseBindingListener() {
            @Override
            public final void onChange() {
                String text = TextViewBindingAdapter.getTextString(changeBankAccountIbanValue);
                ChangeBankAccountViewModel vm = viewModel;
                if (vm != null) {
                    vm.getIban().update(text);
                }
            }
        };
        root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected final boolean onFieldChange(int localFieldIndex, Object field, int fieldId) {
        // Only field id 0 marks the value dirty; the index picks its bit.
        if (fieldId != 0 || localFieldIndex < 0 || localFieldIndex > 7) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 1L << localFieldIndex;
        }
        return true;
    }

    /** Registers flow under index, so its changes set that bit, and returns its value. */
    private Object observe(int index, StateFlow<?> flow) {
        ViewDataBindingKtx.updateStateFlowRegistration(this, index, flow);
        return flow != null ? flow.getValue() : null;
    }

    @Override
    public final void executeBindings() {
        long flags;
        // Flags are taken and cleared under the lock, and the work runs outside it.
        synchronized (this) {
            flags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        ChangeBankAccountViewModel vm = this.viewModel;
        ValidatedStateFlow<String> iban = vm != null ? vm.getIban() : null;
        ValidatedStateFlow<Boolean> acceptSepa = vm != null ? vm.getAcceptSepa() : null;
        // Each mask joins 0x200 (initial bind) and 0x100 (new view model) with the value's own bit.
        if ((flags & 0x301L) != 0) {
            TextViewBindingAdapter.setText(changeBankAccountIbanValue, (String) observe(0, iban != null ? iban.getSource() : null));
        }
        if ((flags & 0x302L) != 0) {
            changeBankAccountIbanLayout.setError((CharSequence) observe(1, iban != null ? iban.getError() : null));
        }
        if ((flags & 0x304L) != 0) {
            Boolean checked = (Boolean) observe(2, acceptSepa != null ? acceptSepa.getSource() : null);
            if (changeBankAccountTermsAcceptSepa.isChecked() != Boolean.TRUE.equals(checked)) {
                changeBankAccountTermsAcceptSepa.setChecked(Boolean.TRUE.equals(checked));
            }
        }
        if ((flags & 0x308L) != 0) {
            CharSequence sepaError = (CharSequence) observe(3, acceptSepa != null ? acceptSepa.getError() : null);
            // The error line is shown only while the error text is non-null.
            changeBankAccountSepaError.setText(sepaError);
            changeBankAccountSepaError.setVisibility(sepaError != null ? View.VISIBLE : View.GONE);
        }
        if ((flags & 0x310L) != 0) {
            changeBankAccountHolderName.setText((String) observe(4, vm != null ? vm.getCustomerName() : null));
        }
        if ((flags & 0x320L) != 0) {
            changeBankAccountHolderName.setVisibility(toVisibility(observe(5, vm != null ? vm.getShowBankAccountTitle() : null)));
        }
        if ((flags & 0x340L) != 0) {
            changeBankAccountForeignIban.setVisibility(toVisibility(observe(6, vm != null ? vm.isForeignIban() : null)));
        }
        if ((flags & 0x380L) != 0) {
            Object shown = observe(7, vm != null ? vm.getSepaDetailsVisible() : null);
            // The first pass leaves the collapsed details as they are; later changes animate.
            if ((flags & 0x200L) == 0 || Boolean.TRUE.equals(shown)) {
                changeBankAccountDetails.setShowDetailsContainer(Boolean.TRUE.equals(shown));
            }
        }
        if ((flags & 0x300L) != 0 && vm != null) {
            changeBankAccountIbanValue.setFilters(vm.getIbanFilters());
        }
        // One-time setup: fixed texts, click handlers and the text watcher.
        if ((flags & 0x200L) != 0) {
            changeBankAccountForeignIban.setName(R.string.bank_account_use_foreign_iban_link);
            TextViewBindingAdapter.setTextWatcher(changeBankAccountIbanValue, null, null, null, ibanTextListener);
            changeBankAccountTermsAcceptSepa.setOnCheckedChangeListener((button, checked) -> {
                ChangeBankAccountViewModel model = viewModel;
                if (model != null) {
                    model.getAcceptSepa().update(checked);
                }
            });
            // Tapping the label flips acceptance the same way tapping the checkbox does.
            changeBankAccountTermsSepaLabel.setOnClickListener(view -> changeBankAccountTermsAcceptSepa.toggle());
            changeBankAccountForeignIban.setOnClickListener(view -> {
                ChangeBankAccountViewModel model = viewModel;
                if (model != null) {
                    model.clickedOnForeignIbanLink(view.getContext());
                }
            });
            // Expands or collapses the details and flips sepaDetailsVisible to match.
            changeBankAccountDetailsToggle.setOnClickListener(view -> {
                ChangeBankAccountViewModel model = viewModel;
                if (model != null) {
                    changeBankAccountDetailsToggle.toggleIndicator();
                    MutableStateFlow<Boolean> visible = model.getSepaDetailsVisible();
                    visible.setValue(!visible.getValue());
                }
            });
        }
    }

    private static int toVisibility(Object visible) {
        return Boolean.TRUE.equals(visible) ? View.VISIBLE : View.GONE;
    }

    /**
     * Any set bit counts as pending, including the initial 0x200.
     */
    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0L;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 0x200L;
        }
        requestRebind();
    }

    @Override
    public final boolean setVariable(int variableId, Object value) {
        // Only variable id 4, the view model, is accepted.
        if (4 == variableId) {
            bind((ChangeBankAccountViewModel) value);
            return true;
        }
        return false;
    }

    @Override
    public final void bind(ChangeBankAccountViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // 0x100 is part of every mask, so all view-model values are recomputed and re-observed
            // on the next pass.
            this.dirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(4);
        requestRebind();
    }
}
