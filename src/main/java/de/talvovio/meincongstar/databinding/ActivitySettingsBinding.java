/*
 * Finds the four views of the settings screen and exposes them as public fields for the screen's
 * code to drive; no data is bound. The dirty-flag methods only satisfy ViewDataBinding:
 * invalidateAll sets every bit and requests a rebind, executeBindings just clears them, and after
 * that pass hasPendingBindings reports false.
 */
package de.talvovio.meincongstar.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import de.talvovio.penny.R;

/**
 * Binds the settings of the older app (activity_settings): the switch that keeps the login data and,
 * in its own group, the switch for the fingerprint login.
 */
public class ActivitySettingsBinding extends ViewDataBinding {

    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        // Slots 1 to 4 must line up with the casts in the private constructor; slot 0 holds the
        // root LinearLayout, so mapBindings is asked for 5.
        VIEWS_WITH_IDS.put(R.id.tv_actionbar_headline, 1);
        VIEWS_WITH_IDS.put(R.id.switch_save_login_data, 2);
        VIEWS_WITH_IDS.put(R.id.settings_fingerprint_group, 3);
        VIEWS_WITH_IDS.put(R.id.switch_save_fingerprint, 4);
    }

    public final Toolbar tvActionbarHeadline;
    public final SwitchCompat switchSaveLoginData;
    public final LinearLayout settingsFingerprintGroup;
    public final SwitchCompat switchSaveFingerprint;

    private long dirtyFlags = -1L;

    public ActivitySettingsBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, VIEWS_WITH_IDS));
    }

    private ActivitySettingsBinding(@Nullable DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero local fields: nothing is observed, which is why onFieldChange returns false and
        // never asks for a rebind.
        super(bindingComponent, root, 0);
        this.tvActionbarHeadline = (Toolbar) bindings[1];
        this.switchSaveLoginData = (SwitchCompat) bindings[2];
        this.settingsFingerprintGroup = (LinearLayout) bindings[3];
        this.switchSaveFingerprint = (SwitchCompat) bindings[4];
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
