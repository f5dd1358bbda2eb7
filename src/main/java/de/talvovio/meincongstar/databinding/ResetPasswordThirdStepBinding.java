/*
 * Looks up the four views of reset_password_step_3 by id through mapBindings and hands them out as
 * public final fields. No variables or observed values are bound. The dirty flag word is only set,
 * by the constructor and invalidateAll, and cleared by the pass, which leaves the views as the
 * layout made them.
 */
package de.talvovio.meincongstar.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import de.talvovio.meincongstar.shared.ui.customviews.InputRulesLiveValidationView;
import de.talvovio.penny.R;

/**
 * Binds the last step of the older password reset (reset_password_step_3): the new password, the
 * rules it has to meet and the button that sets it.
 */
public class ResetPasswordThirdStepBinding extends ViewDataBinding {

    /**
     * View id to slot: the root takes slot 0, so the toolbar, password field, rules view and
     * button take slots 1 to 4.
     */
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.reset_password_step_3_toolbar, 1);
        VIEWS_WITH_IDS.put(R.id.reset_password_step_3_password_edit_text, 2);
        VIEWS_WITH_IDS.put(R.id.reset_password_step_3_input_rules_view, 3);
        VIEWS_WITH_IDS.put(R.id.reset_password_step_3_button, 4);
    }

    public final Toolbar resetPasswordStep3Toolbar;
    public final EditText resetPasswordStep3PasswordEditText;
    public final InputRulesLiveValidationView resetPasswordStep3InputRulesView;
    public final Button resetPasswordStep3Button;

    private long dirtyFlags = -1L;

    public ResetPasswordThirdStepBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        // The count 5 is the root plus the four ids above, and it has to reach the highest slot
        // index cast below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, VIEWS_WITH_IDS));
    }

    private ResetPasswordThirdStepBinding(@Nullable DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // No observed values are registered (0), so onFieldChange is never given a change to
        // report.
        super(bindingComponent, root, 0);
        this.resetPasswordStep3Toolbar = (Toolbar) bindings[1];
        this.resetPasswordStep3PasswordEditText = (EditText) bindings[2];
        this.resetPasswordStep3InputRulesView = (InputRulesLiveValidationView) bindings[3];
        this.resetPasswordStep3Button = (Button) bindings[4];
        ((LinearLayout) bindings[0]).setTag(null);
        setRootTag(root);
        // Marks all bits dirty and requests the first pass, which only clears them again.
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No layout variables exist, so any id is rejected with false.
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // All 64 bits set; any nonzero value counts as pending.
            dirtyFlags = -1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Pending from construction or invalidateAll until a pass runs executeBindings.
            return dirtyFlags != 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // No bound expressions: the views are only looked up.
        synchronized (this) {
            // Resetting the flags completes the pass; no view is written.
            dirtyFlags = 0;
        }
    }
}
