/*
 * Looks up the six views of reset_password_step_2 once, by id, through mapBindings and keeps them
 * in public final fields for the screen's own code to use. The binding has no layout variables and
 * observes no values, so its only state is the dirty flag word. That word starts fully set, is set
 * again by invalidateAll, and is cleared by a binding pass that changes no view.
 */
package de.talvovio.meincongstar.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.google.android.material.textfield.TextInputEditText;
import de.talvovio.penny.R;

/**
 * Binds the second step of the older password reset (reset_password_step_2): the description with
 * the number, the code field, its submit button, the timer and the way back to the first step.
 */
public class ResetPasswordStep2Binding extends ViewDataBinding {

    /**
     * Maps each view id to its slot in the array that mapBindings fills; slot 0 belongs to the
     * root, so the ids take slots 1 to 6.
     */
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.toolbar, 1);
        VIEWS_WITH_IDS.put(R.id.reset_password_step_2_description, 2);
        VIEWS_WITH_IDS.put(R.id.reset_password_step_2_confirmation_code_edit_text, 3);
        VIEWS_WITH_IDS.put(R.id.submit_button, 4);
        VIEWS_WITH_IDS.put(R.id.reset_password_step_2_timer, 5);
        VIEWS_WITH_IDS.put(R.id.reset_password_step_2_back_to_step_1, 6);
    }

    public final Toolbar toolbar;
    public final TextView resetPasswordStep2Description;
    public final TextInputEditText resetPasswordStep2ConfirmationCodeEditText;
    public final Button submitButton;
    public final TextView resetPasswordStep2Timer;
    public final TextView resetPasswordStep2BackToStep1;

    private long dirtyFlags = -1L;

    public ResetPasswordStep2Binding(@Nullable DataBindingComponent bindingComponent, View root) {
        // The count 7 must cover every slot index read below: the root at 0 plus the six ids at 1
        // to 6.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, null, VIEWS_WITH_IDS));
    }

    private ResetPasswordStep2Binding(@Nullable DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 tells the base class there are no observed values to track, which matches
        // onFieldChange never reporting a change.
        super(bindingComponent, root, 0);
        this.toolbar = (Toolbar) bindings[1];
        this.resetPasswordStep2Description = (TextView) bindings[2];
        this.resetPasswordStep2ConfirmationCodeEditText = (TextInputEditText) bindings[3];
        this.submitButton = (Button) bindings[4];
        this.resetPasswordStep2Timer = (TextView) bindings[5];
        this.resetPasswordStep2BackToStep1 = (TextView) bindings[6];
        ((LinearLayout) bindings[0]).setTag(null);
        setRootTag(root);
        // Leaves every flag bit set and schedules the first pass, so hasPendingBindings answers
        // true until that pass has run.
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The layout declares no variables, so every variable id is refused with false.
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // -1L sets all 64 bits, the state that means everything is dirty.
            dirtyFlags = -1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True from construction or invalidateAll until executeBindings clears the flags.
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
            // Clearing the flags is all the pass does, since no view depends on a variable.
            dirtyFlags = 0;
        }
    }
}
