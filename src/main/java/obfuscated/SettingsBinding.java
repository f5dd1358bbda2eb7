/*
 * Tracks what needs rebinding as a bit mask: bits 0 to 2 belong to the three LiveData switch
 * states and bit 3 to the view model. setViewModel, invalidateAll and onFieldChange set bits and
 * ask for a rebind; executeBindings takes and clears the mask under the lock, then sets only the
 * views whose bits were set. Each rebind of a switch state also re-registers its LiveData, so a
 * later change to that LiveData calls onFieldChange with the switch's field id.
 */
package obfuscated;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.compose.ui.platform.ComposeView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import de.talvovio.meincongstar.features.settings.SettingsViewModel;
import de.talvovio.penny.R;

/**
 * Binds the settings screen (settings) to its {@link SettingsViewModel}: the switches for saving
 * the login data, the biometric login (shown where the device has the hardware) and push
 * notifications show its state, and a tap on one hands the new state to it.
 */
public class SettingsBinding extends ViewDataBinding {

    /**
     * These ids are both bit positions in dirtyFlags and the local field ids passed to
     * updateLiveDataRegistration, so they must stay 0, 1 and 2 and below FLAG_VIEW_MODEL.
     */
    private static final int FIELD_SAVE_LOGIN = 0;
    private static final int FIELD_BIOMETRICS = 1;
    private static final int FIELD_PUSH = 2;
    /** Bit of the view model variable; the bits below it are the observed fields. */
    private static final long FLAG_VIEW_MODEL = 1L << 3;

    /** Slot of each view in the array mapBindings returns; slot 0 is the root layout. */
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.settings_toolbar, 1);
        VIEWS_WITH_IDS.put(R.id.settings_save_login_switch, 2);
        VIEWS_WITH_IDS.put(R.id.settings_biometrics_switch, 3);
        VIEWS_WITH_IDS.put(R.id.push_permission, 4);
        VIEWS_WITH_IDS.put(R.id.composeErrorView, 5);
    }

    public final Toolbar settingsToolbar;
    public final SwitchCompat settingsSaveLoginSwitch;
    public final SwitchCompat settingsBiometricsSwitch;
    public final SwitchCompat pushPermission;
    public final ComposeView composeErrorView;

    @Nullable
    private SettingsViewModel viewModel;
    /**
     * Starting at -1 sets every bit, so the first executeBindings sets all views even before
     * anything has changed.
     */
    private long dirtyFlags = -1L;

    public static SettingsBinding inflate(LayoutInflater inflater) {
        return new SettingsBinding(null, inflater.inflate(R.layout.settings, null, false));
    }

    public SettingsBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        // The 6 is the size of the array mapBindings fills: the root in slot 0 plus the five ids
        // mapped above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, VIEWS_WITH_IDS));
    }

    private SettingsBinding(@Nullable DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 3 is the number of observed fields and matches the three field ids above.
        super(bindingComponent, root, 3);
        this.settingsToolbar = (Toolbar) bindings[1];
        this.settingsSaveLoginSwitch = (SwitchCompat) bindings[2];
        this.settingsBiometricsSwitch = (SwitchCompat) bindings[3];
        this.pushPermission = (SwitchCompat) bindings[4];
        this.composeErrorView = (ComposeView) bindings[5];
        ((LinearLayout) bindings[0]).setTag(null);
        setRootTag(root);

        // A tap has already flipped the switch; its new state goes to the view model.
        settingsSaveLoginSwitch.setOnClickListener(view -> {
            if (viewModel != null) viewModel.onSaveLoginDataToggled(settingsSaveLoginSwitch.isChecked());
        });
        settingsBiometricsSwitch.setOnClickListener(view -> {
            if (viewModel != null) viewModel.onBiometricsToggled(settingsBiometricsSwitch.isChecked());
        });
        pushPermission.setOnClickListener(view -> {
            if (viewModel != null) viewModel.onPushToggled(pushPermission.isChecked());
        });
        // This runs after the listeners are attached, so the first bind happens with the views
        // fully set up.
        invalidateAll();
    }

    @Nullable
    public SettingsViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(@Nullable SettingsViewModel viewModel) {
        // Setting the FLAG_VIEW_MODEL bit makes the next executeBindings rebind every view from
        // the new model, or clear them when the model is null.
        this.viewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= FLAG_VIEW_MODEL;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No variable id is accepted, so the view model can only be set through setViewModel.
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Setting every bit at once also sets FLAG_VIEW_MODEL, which makes executeBindings
            // take its all branch.
            dirtyFlags = -1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // The mask is nonzero from construction until the first executeBindings, and again
            // after any change.
            return dirtyFlags != 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        synchronized (this) {
            // For example, a change to the biometrics LiveData arrives with localFieldId 1 and
            // sets bit 2, so the next pass rebinds only the biometrics switch. Returning true
            // makes the base class schedule that rebind.
            dirtyFlags |= 1L << localFieldId;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long flags;
        synchronized (this) {
            // The mask is read and cleared in one locked step, so a change that arrives during the
            // pass is kept for the next rebind and not lost.
            flags = dirtyFlags;
            dirtyFlags = 0;
        }
        SettingsViewModel model = viewModel;
        boolean all = (flags & FLAG_VIEW_MODEL) != 0;

        if (all) {
            // The biometrics switch's visibility is not backed by LiveData, so it is updated only
            // when the view model itself changes or everything is invalidated.
            settingsBiometricsSwitch.setVisibility(model != null && model.getBiometricsAvailable() ? View.VISIBLE : View.GONE);
        }
        if (all || (flags & (1L << FIELD_SAVE_LOGIN)) != 0) {
            bindChecked(FIELD_SAVE_LOGIN, model != null ? model.getSaveLoginData() : null, settingsSaveLoginSwitch);
        }
        if (all || (flags & (1L << FIELD_BIOMETRICS)) != 0) {
            bindChecked(FIELD_BIOMETRICS, model != null ? model.getBiometricsEnabled() : null, settingsBiometricsSwitch);
        }
        if (all || (flags & (1L << FIELD_PUSH)) != 0) {
            bindChecked(FIELD_PUSH, model != null ? model.getPushEnabled() : null, pushPermission);
        }
    }

    private void bindChecked(int field, @Nullable LiveData<Boolean> checked, SwitchCompat view) {
        // Registering here keeps field id and LiveData paired; with a null model nothing is
        // observed for that field. A missing LiveData or a null value leaves the switch unchecked.
        updateLiveDataRegistration(field, checked);
        view.setChecked(checked != null && Boolean.TRUE.equals(checked.getValue()));
    }
}
