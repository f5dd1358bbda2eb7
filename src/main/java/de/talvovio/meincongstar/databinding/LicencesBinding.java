/*
 * Looks up the toolbar, app version and licence text views of the licences layout through
 * mapBindings and keeps them as public fields. No expressions or variables are bound, so a binding
 * pass only clears the dirty flags.
 */
package de.talvovio.meincongstar.databinding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import de.talvovio.penny.R;

/**
 * Binds the older licences screen (licences): the app version and the licence texts.
 */
public class LicencesBinding extends ViewDataBinding {

    /**
     * View id to binding slot. Slot 0 is the root LinearLayout, so mapBindings gets a count of 4.
     */
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.toolbar, 1);
        VIEWS_WITH_IDS.put(R.id.tv_licences_app_version, 2);
        VIEWS_WITH_IDS.put(R.id.tv_licences_text, 3);
    }

    public final Toolbar toolbar;
    public final TextView tvLicencesAppVersion;
    public final TextView tvLicencesText;

    private long dirtyFlags = -1L;

    @NonNull
    public static LicencesBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflated without a binding component and without a parent; the root is not attached
        // anywhere here.
        return new LicencesBinding(null, inflater.inflate(R.layout.licences, null, false));
    }

    public LicencesBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, VIEWS_WITH_IDS));
    }

    private LicencesBinding(@Nullable DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields: nothing is observed, which is why onFieldChange below returns false.
        super(bindingComponent, root, 0);
        this.toolbar = (Toolbar) bindings[1];
        this.tvLicencesAppVersion = (TextView) bindings[2];
        this.tvLicencesText = (TextView) bindings[3];
        ((LinearLayout) bindings[0]).setTag(null);
        // The layout tag on the root was cleared above, and the root now carries this binding
        // instead.
        setRootTag(root);
        // Starts with every dirty bit set, so hasPendingBindings is true until the first
        // executeBindings clears it.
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
        return false;
    }

    @Override
    protected void executeBindings() {
        // No bound expressions: the views are only looked up.
        synchronized (this) {
            // Clearing the flags is all a pass does here, and it makes hasPendingBindings report
            // false.
            dirtyFlags = 0;
        }
    }
}
