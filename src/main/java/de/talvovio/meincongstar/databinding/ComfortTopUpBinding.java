/*
 * Wires the comfort top-up button to openAlphacommCharge of ComfortTopUpActivity and binds nothing
 * else. It extends ViewDataBinding directly, so it keeps its own dirty flags. invalidateAll sets
 * the flags and requests a rebind, executeBindings only clears them, and hasPendingBindings
 * reports whether any is set.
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

import de.talvovio.meincongstar.features.topup.ComfortTopUpActivity;
import de.talvovio.penny.R;

/**
 * Binds the older comfort top-up screen (comfort_topup): its button opens the partner's top-up
 * page through the activity.
 */
public class ComfortTopUpBinding extends ViewDataBinding {

    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.toolbar, 1);
        VIEWS_WITH_IDS.put(R.id.comfort_topup_button, 2);
    }

    public final Toolbar toolbar;
    public final Button comfortTopupButton;

    @Nullable
    private ComfortTopUpActivity activity;
    /**
     * -1 sets every bit, so a fresh binding reports pending bindings until the first
     * executeBindings runs.
     */
    private long dirtyFlags = -1L;

    public ComfortTopUpBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, VIEWS_WITH_IDS));
    }

    private ComfortTopUpBinding(@Nullable DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // No observable fields are used, hence 0.
        super(bindingComponent, root, 0);
        this.toolbar = (Toolbar) bindings[1];
        this.comfortTopupButton = (Button) bindings[2];
        ((LinearLayout) bindings[0]).setTag(null);
        setRootTag(root);
        comfortTopupButton.setOnClickListener(view -> {
            // The activity is read at click time; before setActivity, or after it is set to null,
            // a click does nothing.
            if (activity != null) activity.openAlphacommCharge();
        });
        invalidateAll();
    }

    @Nullable
    public ComfortTopUpActivity getActivity() {
        return activity;
    }

    public void setActivity(@Nullable ComfortTopUpActivity activity) {
        // No rebind is requested because no binding reads the activity; only the click listener
        // does.
        this.activity = activity;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returning false tells callers of the generic setter that no variable is handled here, so
        // setActivity must be called directly.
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
        // Nothing is observed, so no field change leads to a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        // No bound expressions: the button calls the activity.
        synchronized (this) {
            dirtyFlags = 0;
        }
    }
}
