/*
 * Connects the bank account form to its view model. Listeners attached in the constructor read the
 * viewModel field at event time: each edit of the IBAN field is written to the view model's IBAN
 * value, and the three clicks call it, all ignored until a view model is set. A pass observes the
 * view model's loading LiveData in slot 0 and shows the progress bar and disables the submit
 * button while it is true. dirtyFlags keeps bit 0 for loading and bit 1 for the view model, but
 * every pass rebinds everything.
 */
package de.talvovio.meincongstar.databinding;

import android.text.Editable;
import android.text.TextWatcher;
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

import com.google.android.material.textfield.TextInputEditText;

import de.talvovio.meincongstar.features.topup.addbankaccount.legacy.TopUpAddBankAccountViewModel;
import de.talvovio.penny.R;

/**
 * Binds the older screen that adds a bank account for the top-up (top_up_add_bank_account) to its
 * {@link TopUpAddBankAccountViewModel}: the IBAN typed goes to the view model, the links and the
 * submit button call it, and a progress bar shows while the account is checked.
 */
public class TopUpAddBankAccountBinding extends ViewDataBinding {

    /**
     * Slot 0 among the observed values; the base constructor's count 1 reserves exactly this one,
     * and a change on it sets bit 1L << 0 = 1.
     */
    private static final int FIELD_LOADING = 0;
    /**
     * Bit 1 keeps the view model flag clear of the loading bit (value 1); together they give 3.
     */
    private static final long FLAG_VIEW_MODEL = 1L << 1;

    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.TopUpAddBankAccount_topUpAddBankAccountToolbar, 1);
        VIEWS_WITH_IDS.put(R.id.top_up_add_bank_account_iban_edit_text, 2);
        VIEWS_WITH_IDS.put(R.id.top_up_add_bank_account_holder_info, 3);
        VIEWS_WITH_IDS.put(R.id.top_up_add_bank_account_foreign_iban, 4);
        VIEWS_WITH_IDS.put(R.id.top_up_add_bank_account_progress, 5);
        VIEWS_WITH_IDS.put(R.id.top_up_add_bank_account_submit_button, 6);
    }

    public final Toolbar topUpAddBankAccountToolbar;
    public final TextInputEditText topUpAddBankAccountIbanEditText;
    public final TextView topUpAddBankAccountHolderInfo;
    public final TextView topUpAddBankAccountForeignIban;
    public final ProgressBar topUpAddBankAccountProgress;
    public final Button topUpAddBankAccountSubmitButton;

    @Nullable
    private TopUpAddBankAccountViewModel viewModel;
    private long dirtyFlags = -1L;

    public TopUpAddBankAccountBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        // The count 7 covers the root in slot 0 and the six ids in slots 1 to 6.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, null, VIEWS_WITH_IDS));
    }

    private TopUpAddBankAccountBinding(@Nullable DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed value slots, matching FIELD_LOADING.
        super(bindingComponent, root, 1);
        this.topUpAddBankAccountToolbar = (Toolbar) bindings[1];
        this.topUpAddBankAccountIbanEditText = (TextInputEditText) bindings[2];
        this.topUpAddBankAccountHolderInfo = (TextView) bindings[3];
        this.topUpAddBankAccountForeignIban = (TextView) bindings[4];
        this.topUpAddBankAccountProgress = (ProgressBar) bindings[5];
        this.topUpAddBankAccountSubmitButton = (Button) bindings[6];
        ((LinearLayout) bindings[0]).setTag(null);
        setRootTag(root);
        topUpAddBankAccountIbanEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                // Writes on each edit with no equality check, so an unchanged text is set again;
                // the IBAN value is not observed here, so this write does not come back into the
                // field.
                if (viewModel != null) viewModel.getIban().setValue(text.toString());
            }
        });
        topUpAddBankAccountHolderInfo.setOnClickListener(view -> {
            // Each click goes to the view model only when one is set.
            if (viewModel != null) viewModel.onAccountHolderInfoClicked();
        });
        topUpAddBankAccountForeignIban.setOnClickListener(view -> {
            if (viewModel != null) viewModel.onForeignIbanClicked();
        });
        topUpAddBankAccountSubmitButton.setOnClickListener(view -> {
            if (viewModel != null) viewModel.onSubmitClicked();
        });
        // Requests the first pass; with no view model yet it hides the progress bar and enables
        // submit.
        invalidateAll();
    }

    @Nullable
    public TopUpAddBankAccountViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(@Nullable TopUpAddBankAccountViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // Only the view model bit is added; requestRebind then schedules the pass that
            // registers the new model's loading value.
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
            // All bits set, so any later check sees pending bindings.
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
            // Marks the slot's bit: slot 0 sets bit 1L << 0 = 1. Returning true tells the base
            // class a pass is needed.
            dirtyFlags |= 1L << localFieldId;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Cleared before the values are read, so a change reported after this point sets a bit
            // again and leads to another pass.
            dirtyFlags = 0;
        }
        LiveData<Boolean> loading = viewModel != null ? viewModel.getLoading() : null;
        // Registration is redone on every pass, so after a new view model is set the binding
        // follows that model's loading LiveData.
        updateLiveDataRegistration(FIELD_LOADING, loading);
        // Only an explicit TRUE counts: a null LiveData, a null value or false all give not
        // loading.
        boolean isLoading = loading != null && Boolean.TRUE.equals(loading.getValue());
        topUpAddBankAccountProgress.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        // While loading is true the submit button cannot be pressed; it is enabled again once
        // loading turns false or null.
        topUpAddBankAccountSubmitButton.setEnabled(!isLoading);
    }
}
