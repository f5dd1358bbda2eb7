/*
 * Binds the cash code form to its view model in both directions. Typing writes the code into the
 * view model's cash code value, and a pass writes that value back into the field only when it
 * differs, so the two sides do not keep setting each other. Three LiveData values are observed in
 * slots 0 to 2: loading drives the progress bar and the redeem button, the error text shows or
 * hides the error line, and the cash code fills the field. The click listeners read the viewModel
 * field at click time and do nothing until one is set.
 */
package de.talvovio.meincongstar.databinding;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import de.talvovio.meincongstar.features.topup.cashcode.legacy.TopUpCashCodeViewModel;
import de.talvovio.penny.R;

/**
 * Binds the older cash code form (topup_cashcode, inside TopUpCashCodeView) to its
 * {@link TopUpCashCodeViewModel}: the code typed goes to the view model, the buttons call it, the
 * refusal shows below the field and a progress bar while the code is redeemed.
 */
public class TopUpCashCodeBinding extends ViewDataBinding {

    /**
     * Slots 0 to 2 are the three observed LiveData values; the base constructor's count 3 reserves
     * them.
     */
    private static final int FIELD_LOADING = 0;
    private static final int FIELD_ERROR_TEXT = 1;
    private static final int FIELD_CASH_CODE = 2;
    /**
     * Bit 3 lies above the slot bits 1, 2 and 4, so the view model flag never collides with a
     * value change; all four together make 15.
     */
    private static final long FLAG_VIEW_MODEL = 1L << 3;

    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.topup_cashcode_input, 1);
        VIEWS_WITH_IDS.put(R.id.topup_cashcode_error, 2);
        VIEWS_WITH_IDS.put(R.id.topup_cashcode_progress, 3);
        VIEWS_WITH_IDS.put(R.id.topup_cashcode_redeem_button, 4);
        VIEWS_WITH_IDS.put(R.id.topup_cashcode_other_msisdn_button, 5);
    }

    public final EditText topupCashcodeInput;
    public final TextView topupCashcodeError;
    public final ProgressBar topupCashcodeProgress;
    public final Button topupCashcodeRedeemButton;
    public final Button topupCashcodeOtherMsisdnButton;

    @Nullable
    private TopUpCashCodeViewModel viewModel;
    private long dirtyFlags = -1L;

    public TopUpCashCodeBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        // 6 slots: the root at 0 plus the five ids at 1 to 5.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, VIEWS_WITH_IDS));
    }

    private TopUpCashCodeBinding(@Nullable DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 3 observed value slots, one each for loading, error text and cash code.
        super(bindingComponent, root, 3);
        this.topupCashcodeInput = (EditText) bindings[1];
        this.topupCashcodeError = (TextView) bindings[2];
        this.topupCashcodeProgress = (ProgressBar) bindings[3];
        this.topupCashcodeRedeemButton = (Button) bindings[4];
        this.topupCashcodeOtherMsisdnButton = (Button) bindings[5];
        ((LinearLayout) bindings[0]).setTag(null);
        setRootTag(root);
        topupCashcodeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                // The equality check breaks the loop with the pass: typing "12" sets the value to
                // "12", the observed change triggers a pass, and the pass finds the field already
                // reads "12" so it does not set the text again.
                if (viewModel != null && !text.toString().equals(viewModel.getCashCode().getValue())) {
                    viewModel.getCashCode().setValue(text.toString());
                }
            }
        });
        topupCashcodeRedeemButton.setOnClickListener(view -> {
            // The error dialog message is read from resources with the clicked view's context and
            // handed to the view model along with the redeem.
            if (viewModel != null) viewModel.onRedeemClicked(view.getContext().getString(R.string.error_dialog_message));
        });
        topupCashcodeOtherMsisdnButton.setOnClickListener(view -> {
            // Only forwarded when a view model is set.
            if (viewModel != null) viewModel.onOtherMsisdnClicked();
        });
        // First pass request; with no view model the progress bar and the error line start GONE
        // and redeem is enabled.
        invalidateAll();
    }

    @Nullable
    public TopUpCashCodeViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(@Nullable TopUpCashCodeViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // Sets bit 8 and schedules a pass, which registers the new model's three LiveData
            // values.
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
            // Slot 0, 1 or 2 sets bit 1, 2 or 4; returning true requests a pass.
            dirtyFlags |= 1L << localFieldId;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Cleared before the values are read, so a change reported during the pass causes
            // another one.
            dirtyFlags = 0;
        }
        LiveData<Boolean> loading = viewModel != null ? viewModel.getLoading() : null;
        LiveData<String> errorText = viewModel != null ? viewModel.getErrorText() : null;
        LiveData<String> cashCode = viewModel != null ? viewModel.getCashCode() : null;
        // All three registrations are redone on every pass, so a replaced view model's values
        // replace the old ones in their slots.
        updateLiveDataRegistration(FIELD_LOADING, loading);
        updateLiveDataRegistration(FIELD_ERROR_TEXT, errorText);
        updateLiveDataRegistration(FIELD_CASH_CODE, cashCode);
        // Only TRUE counts as loading; null LiveData, null value and false do not.
        boolean isLoading = loading != null && Boolean.TRUE.equals(loading.getValue());
        topupCashcodeProgress.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        // Redeem is disabled while loading so it cannot be pressed again until loading ends.
        topupCashcodeRedeemButton.setEnabled(!isLoading);
        String error = errorText != null ? errorText.getValue() : null;
        topupCashcodeError.setText(error);
        // A null error clears the text and hides the line; any non-null value, even an empty
        // string, leaves it VISIBLE.
        topupCashcodeError.setVisibility(error == null ? View.GONE : View.VISIBLE);
        String code = cashCode != null ? cashCode.getValue() : null;
        // A null code leaves the field as it is. A different code replaces the text, which fires
        // the watcher; the watcher then finds the value equal and writes nothing back.
        if (code != null && !code.equals(topupCashcodeInput.getText().toString())) topupCashcodeInput.setText(code);
    }
}
