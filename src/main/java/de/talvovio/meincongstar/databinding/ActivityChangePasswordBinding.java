/*
 * Gives the change-password screen typed access to its views, with no bound expressions or
 * variables. The public constructor lets ViewDataBinding.mapBindings walk the layout once and fill
 * a 14-slot array: slot 0 is the root and slots 1 to 13 are the ids in VIEWS_WITH_IDS. The private
 * constructor casts each slot into its field. dirtyFlags then only tracks whether a rebind is
 * pending: invalidateAll sets it, executeBindings clears it and hasPendingBindings reports it.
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
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import de.talvovio.meincongstar.shared.ui.customviews.InputRulesLiveValidationView;
import de.talvovio.penny.R;

/**
 * Binds the older change-password screen (activity_change_password): user name, the three password
 * fields with their input layouts, the password rules, the error text, the submit button and the
 * progress shown while the change runs.
 */
public class ActivityChangePasswordBinding extends ViewDataBinding {

    /**
     * Maps each view id to its slot in the bindings array. A slot number must match the index the
     * private constructor reads, or a field gets the wrong view or the cast fails.
     */
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.change_password_toolbar, 1);
        VIEWS_WITH_IDS.put(R.id.change_password_username_label, 2);
        VIEWS_WITH_IDS.put(R.id.change_password_username_value, 3);
        VIEWS_WITH_IDS.put(R.id.change_password_input_layout_old_password, 4);
        VIEWS_WITH_IDS.put(R.id.change_password_edit_text_old_password, 5);
        VIEWS_WITH_IDS.put(R.id.change_password_input_layout_new_password, 6);
        VIEWS_WITH_IDS.put(R.id.change_password_edit_text_new_password, 7);
        VIEWS_WITH_IDS.put(R.id.change_password_input_layout_new_password_repetition, 8);
        VIEWS_WITH_IDS.put(R.id.change_password_edit_text_new_password_repetition, 9);
        VIEWS_WITH_IDS.put(R.id.change_password_input_rules, 10);
        VIEWS_WITH_IDS.put(R.id.change_password_error, 11);
        VIEWS_WITH_IDS.put(R.id.change_password_submit_button, 12);
        VIEWS_WITH_IDS.put(R.id.change_password_progress_bar, 13);
    }

    public final Toolbar changePasswordToolbar;
    public final TextView changePasswordUsernameLabel;
    public final TextView changePasswordUsernameValue;
    public final TextInputLayout changePasswordInputLayoutOldPassword;
    public final TextInputEditText changePasswordEditTextOldPassword;
    public final TextInputLayout changePasswordInputLayoutNewPassword;
    public final TextInputEditText changePasswordEditTextNewPassword;
    public final TextInputLayout changePasswordInputLayoutNewPasswordRepetition;
    public final TextInputEditText changePasswordEditTextNewPasswordRepetition;
    public final InputRulesLiveValidationView changePasswordInputRules;
    public final TextView changePasswordError;
    public final Button changePasswordSubmitButton;
    public final ProgressBar changePasswordProgressBar;

    /**
     * Starts at -1, with every bit set, so the binding counts as pending until its first
     * executeBindings; only zero versus nonzero is ever checked.
     */
    private long dirtyFlags = -1L;

    public ActivityChangePasswordBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        // 14 is the array size: the root at index 0 plus the 13 mapped views. A new id given slot
        // 14 would need this number raised.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, null, VIEWS_WITH_IDS));
    }

    private ActivityChangePasswordBinding(@Nullable DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.changePasswordToolbar = (Toolbar) bindings[1];
        this.changePasswordUsernameLabel = (TextView) bindings[2];
        this.changePasswordUsernameValue = (TextView) bindings[3];
        this.changePasswordInputLayoutOldPassword = (TextInputLayout) bindings[4];
        this.changePasswordEditTextOldPassword = (TextInputEditText) bindings[5];
        this.changePasswordInputLayoutNewPassword = (TextInputLayout) bindings[6];
        this.changePasswordEditTextNewPassword = (TextInputEditText) bindings[7];
        this.changePasswordInputLayoutNewPasswordRepetition = (TextInputLayout) bindings[8];
        this.changePasswordEditTextNewPasswordRepetition = (TextInputEditText) bindings[9];
        this.changePasswordInputRules = (InputRulesLiveValidationView) bindings[10];
        this.changePasswordError = (TextView) bindings[11];
        this.changePasswordSubmitButton = (Button) bindings[12];
        this.changePasswordProgressBar = (ProgressBar) bindings[13];
        ((LinearLayout) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The layout declares no variables, so every variable id is refused.
        return false;
    }

    @Override
    public void invalidateAll() {
        // hasPendingBindings and executeBindings lock the same monitor, so reads and writes of the
        // flags from different threads do not interleave.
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
        // Nothing is observed, so no field change ever calls for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        // No bound expressions: the views are only looked up.
        synchronized (this) {
            dirtyFlags = 0;
        }
    }
}
