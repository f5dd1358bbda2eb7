package de.talvovio.meincongstar.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

/**
 * What the hand-written bindings of the older screens share: every change of a variable or of an
 * observed LiveData rebinds the whole layout, and the bound LiveData values are shown as texts or
 * visibilities. Subclasses register each LiveData under its own field number in
 * {@link #executeBindings()}.
 */
public abstract class LegacyViewDataBinding extends ViewDataBinding {

    private long dirtyFlags = -1L;

    protected LegacyViewDataBinding(@Nullable DataBindingComponent bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }

    /** Marks the layout for a rebind after a variable was set. */
    protected void variableChanged() {
        synchronized (this) {
            dirtyFlags = -1L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    public void invalidateAll() {
        variableChanged();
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
            dirtyFlags |= 1L << localFieldId;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0;
        }
        bindAll();
    }

    /** Sets every bound view from the current variables. */
    protected abstract void bindAll();

    /** The current value of [data], observed under [field]; null while there is none. */
    @Nullable
    protected <T> T observe(int field, @Nullable LiveData<T> data) {
        updateLiveDataRegistration(field, data);
        return data != null ? data.getValue() : null;
    }

    /** Shows [text] in [view]; null shows nothing. */
    protected static void bindText(TextView view, @Nullable CharSequence text) {
        view.setText(text);
    }

    /** Shows [view] only while [visible] is true. */
    protected static void bindVisible(View view, @Nullable Boolean visible) {
        view.setVisibility(Boolean.TRUE.equals(visible) ? View.VISIBLE : View.GONE);
    }
}
