package de.talvovio.meincongstar.databinding;

import android.text.Editable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.mobsandgeeks.saripaar.ViewResolver;

import de.talvovio.meincongstar.shared.ui.validation.ValidationController;
import de.talvovio.meincongstar.shared.widget.text.SimpleTextWatcher;

/**
 * What the hand-written bindings of the SIM activation, customer data, bank account, PIN and
 * address screens share. Their layouts are small, so each of them sets every view again whenever
 * its variables or one of the observed values change; {@link #bind()} does that, reading each
 * observed value through {@link #observe}.
 */
public abstract class ScreenBinding extends ViewDataBinding {

    private boolean dirty = true;

    /**
     * Slot 0 of {@code views} is the root, the others are the views with the ids of
     * {@code viewsWithIds}.
     */
    protected final Object[] views;

    protected ScreenBinding(@Nullable DataBindingComponent bindingComponent, View root, int viewCount,
                            SparseIntArray viewsWithIds, int observedValues) {
        super(bindingComponent, root, observedValues);
        views = mapBindings(bindingComponent, root, viewCount, null, viewsWithIds);
        ((View) views[0]).setTag(null);
        setRootTag(root);
    }

    /** Sets every view from the variables and the observed values. */
    protected abstract void bind();

    /** Marks the bindings for a new pass, e.g. after a variable was set. */
    protected final void rebind() {
        synchronized (this) {
            dirty = true;
        }
        requestRebind();
    }

    /** Observes {@code data} under {@code slot} (one slot per value) and returns its value. */
    @Nullable
    protected final <T> T observe(int slot, @Nullable LiveData<T> data) {
        updateLiveDataRegistration(slot, data);
        return data != null ? data.getValue() : null;
    }

    protected static void setText(TextView view, @Nullable CharSequence text) {
        TextViewBindingAdapter.setText(view, text);
    }

    protected static void setVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Writes what the user types into {@code edit} back into the field {@code field} gives. */
    protected static void writeBack(EditText edit, FieldSource field) {
        edit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                MutableLiveData<String> target = field.get();
                String text = editable.toString();
                if (target != null && !text.equals(target.getValue())) {
                    target.setValue(text);
                }
            }
        });
    }

    /** Shows the validation errors of {@code source} (a validated value) at {@code view}. */
    protected static void showErrorsAt(ValidationController controller, Object source, View view) {
        controller.setViewResolver(source, new ViewResolver() {
            @Override
            public View resolve(Object key) {
                return view;
            }
        });
    }

    /** The view model's field a text view writes into; null without a view model. */
    protected interface FieldSource {
        @Nullable
        MutableLiveData<String> get();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    public void invalidateAll() {
        rebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirty;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        synchronized (this) {
            dirty = true;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirty = false;
        }
        bind();
    }
}
