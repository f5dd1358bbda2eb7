/*
 * Keeps four header views in step with four LiveData values of a NavigationDrawerViewModel and
 * rebinds only what changed. A long bit mask records the pending work: bits 0 to 3 are the four
 * observed fields, bit 4 marks a new view model, and -1 marks everything. setViewModel and
 * invalidateAll set bits and call requestRebind, and when a registered LiveData emits,
 * onFieldChange sets that field's bit. executeBindings takes and clears the mask under the lock,
 * then updates each section whose bit is set.
 */
package de.talvovio.meincongstar.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import de.talvovio.meincongstar.features.main.NavigationDrawerViewModel;
import de.talvovio.penny.R;

/**
 * Binds the head of the navigation drawer (navigation_header) to the
 * {@link NavigationDrawerViewModel}: the contract's picture, tariff name and number, and a
 * progress bar while the drawer's data load.
 */
public class NavigationHeaderBinding extends ViewDataBinding {

    /**
     * These are local field ids for updateLiveDataRegistration, and each also names its bit in
     * dirtyFlags. They must stay below FLAG_VIEW_MODEL's bit and below the 4 given to the
     * superclass.
     */
    private static final int FIELD_AVATAR = 0;
    private static final int FIELD_SERVICE_NAME = 1;
    private static final int FIELD_PHONE_NUMBER = 2;
    private static final int FIELD_LOADING = 3;
    /**
     * A view model change dirties every section, because each section must re-register to the new
     * model's LiveData.
     */
    private static final long FLAG_VIEW_MODEL = 1L << 4;

    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.navigation_header_avatar, 1);
        VIEWS_WITH_IDS.put(R.id.navigation_header_service_name, 2);
        VIEWS_WITH_IDS.put(R.id.navigation_header_phone_number, 3);
        VIEWS_WITH_IDS.put(R.id.navigation_header_progress, 4);
    }

    public final ImageView navigationHeaderAvatar;
    public final TextView navigationHeaderServiceName;
    public final TextView navigationHeaderPhoneNumber;
    public final ProgressBar navigationHeaderProgress;

    @Nullable
    private NavigationDrawerViewModel viewModel;
    /**
     * Starts with all bits set, so the first executeBindings binds every section.
     */
    private long dirtyFlags = -1L;

    public NavigationHeaderBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, VIEWS_WITH_IDS));
    }

    private NavigationHeaderBinding(@Nullable DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 4);
        this.navigationHeaderAvatar = (ImageView) bindings[1];
        this.navigationHeaderServiceName = (TextView) bindings[2];
        this.navigationHeaderPhoneNumber = (TextView) bindings[3];
        this.navigationHeaderProgress = (ProgressBar) bindings[4];
        ((LinearLayout) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Nullable
    public NavigationDrawerViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(@Nullable NavigationDrawerViewModel viewModel) {
        this.viewModel = viewModel;
        // The flag is set under the same lock that executeBindings uses to read and clear the
        // mask, so a change cannot be lost between the two.
        synchronized (this) {
            dirtyFlags |= FLAG_VIEW_MODEL;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No variable is accepted by id, so callers must use setViewModel.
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
        synchronized (this) {
            // Example: when the phone number LiveData (id 2) emits, 1L << 2 = 4 is ORed in. Unless
            // the view-model bit is also set, the next pass rebinds the phone number alone.
            // Returning true asks the library for that rebind.
            dirtyFlags |= 1L << localFieldId;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long flags;
        synchronized (this) {
            // The mask is copied and then zeroed under the lock. A change that arrives during the
            // pass sets fresh bits for the next pass.
            flags = dirtyFlags;
            dirtyFlags = 0;
        }
        NavigationDrawerViewModel model = viewModel;
        boolean all = (flags & FLAG_VIEW_MODEL) != 0;

        if (all || (flags & (1L << FIELD_AVATAR)) != 0) {
            LiveData<Drawable> avatar = model != null ? model.getAvatarDrawable() : null;
            // Registering null removes any observer left from an earlier view model.
            updateLiveDataRegistration(FIELD_AVATAR, avatar);
            navigationHeaderAvatar.setImageDrawable(avatar != null ? avatar.getValue() : null);
        }
        if (all || (flags & (1L << FIELD_SERVICE_NAME)) != 0) {
            LiveData<String> serviceName = model != null ? model.getServiceName() : null;
            updateLiveDataRegistration(FIELD_SERVICE_NAME, serviceName);
            navigationHeaderServiceName.setText(serviceName != null ? serviceName.getValue() : null);
        }
        if (all || (flags & (1L << FIELD_PHONE_NUMBER)) != 0) {
            LiveData<String> phoneNumber = model != null ? model.getPhoneNumber() : null;
            updateLiveDataRegistration(FIELD_PHONE_NUMBER, phoneNumber);
            navigationHeaderPhoneNumber.setText(phoneNumber != null ? phoneNumber.getValue() : null);
        }
        if (all || (flags & (1L << FIELD_LOADING)) != 0) {
            LiveData<Boolean> loading = model != null ? model.isLoadingState() : null;
            updateLiveDataRegistration(FIELD_LOADING, loading);
            // A null or false value, or no view model at all, hides the progress bar.
            boolean isLoading = loading != null && Boolean.TRUE.equals(loading.getValue());
            navigationHeaderProgress.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        }
    }
}
