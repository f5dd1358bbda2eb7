/*
 * Gives typed references to the reset screen's toolbar, number field and submit button, with
 * nothing bound or observed. The superclass gets 0 observed fields, setVariable and onFieldChange
 * refuse everything, and executeBindings only clears the dirty mask. Reading the field and
 * handling the button are left to the code that holds the binding.
 */
package de.talvovio.meincongstar.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.google.android.material.textfield.TextInputEditText;
import de.talvovio.penny.R;

/**
 * Binds the first step of the older password reset (reset_password_step_1): the number field and its
 * submit button.
 */
public class ResetPasswordStep1Binding extends ViewDataBinding {

    /**
     * Slot 0 of the four-slot array is the root LinearLayout, so these ids take slots 1 to 3.
     */
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.toolbar, 1);
        VIEWS_WITH_IDS.put(R.id.reset_password_step_1_msisdn_edit_text, 2);
        VIEWS_WITH_IDS.put(R.id.submit_button, 3);
    }

    public final Toolbar toolbar;
    public final TextInputEditText resetPasswordStep1MsisdnEditText;
    public final Button submitButton;

    /**
     * Starts with all bits set, so hasPendingBindings reports true until the first executeBindings
     * clears the mask.
     */
    private long dirtyFlags = -1L;

    public ResetPasswordStep1Binding(@Nullable DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, VIEWS_WITH_IDS));
    }

    private ResetPasswordStep1Binding(@Nullable DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.toolbar = (Toolbar) bindings[1];
        this.resetPasswordStep1MsisdnEditText = (TextInputEditText) bindings[2];
        this.submitButton = (Button) bindings[3];
        ((LinearLayout) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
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
        // Returning false tells the library that no rebind is needed.
        return false;
    }

    @Override
    protected void executeBindings() {
        // No bound expressions: the views are only looked up.
        synchronized (this) {
            // Clearing is still needed so that hasPendingBindings turns false after the first
            // pass.
            dirtyFlags = 0;
        }
    }
}
