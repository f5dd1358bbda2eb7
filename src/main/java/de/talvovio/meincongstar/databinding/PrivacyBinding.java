/*
 * Shows the privacy screen's progress bar and confirm button from two Boolean LiveData values of a
 * PrivacyViewModel, and routes the button's taps to the view model. dirtyFlags holds one bit per
 * field plus a bit for a new view model. onFieldChange and setViewModel set bits, and
 * executeBindings takes and clears them under the lock, then calls bindVisibility for each dirty
 * section. The policy text view is only looked up; no value is bound to it here.
 */
package de.talvovio.meincongstar.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import de.talvovio.meincongstar.features.helpandservice.privacy.PrivacyViewModel;
import de.talvovio.penny.R;

/**
 * Binds the older privacy policy screen (privacy) to the {@link PrivacyViewModel}: the policy
 * text, a progress bar while it loads and the confirm button, shown only when a caller waits for
 * the confirmation.
 */
public class PrivacyBinding extends ViewDataBinding {

    private static final int FIELD_LOADING = 0;
    private static final int FIELD_STARTED_FOR_RESULT = 1;
    /**
     * This is bit 2, above the two field bits. Setting it rebinds both sections so both
     * re-register to the new model.
     */
    private static final long FLAG_VIEW_MODEL = 1L << 2;

    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.toolbar, 1);
        VIEWS_WITH_IDS.put(R.id.privacy_progress, 2);
        VIEWS_WITH_IDS.put(R.id.privacy_text, 3);
        VIEWS_WITH_IDS.put(R.id.privacy_confirm_button, 4);
    }

    public final Toolbar toolbar;
    public final ProgressBar privacyProgress;
    public final TextView privacyText;
    public final Button privacyConfirmButton;

    @Nullable
    private PrivacyViewModel viewModel;
    /**
     * Starts with all bits set, so the first pass binds both sections.
     */
    private long dirtyFlags = -1L;

    public PrivacyBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, VIEWS_WITH_IDS));
    }

    private PrivacyBinding(@Nullable DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 2);
        this.toolbar = (Toolbar) bindings[1];
        this.privacyProgress = (ProgressBar) bindings[2];
        this.privacyText = (TextView) bindings[3];
        this.privacyConfirmButton = (Button) bindings[4];
        ((LinearLayout) bindings[0]).setTag(null);
        setRootTag(root);
        // Reads viewModel at tap time, so taps made before a view model is set do nothing.
        privacyConfirmButton.setOnClickListener(view -> {
            if (viewModel != null) viewModel.onConfirmClicked();
        });
        invalidateAll();
    }

    @Nullable
    public PrivacyViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(@Nullable PrivacyViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= FLAG_VIEW_MODEL;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Variables are refused by id, so setViewModel is the only way to set one.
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
            // Example: when the started-for-result LiveData emits, 1L << 1 = 2 is added, and the
            // next pass redoes only the button's visibility.
            dirtyFlags |= 1L << localFieldId;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long flags;
        synchronized (this) {
            flags = dirtyFlags;
            // Copying and then zeroing under the lock keeps any bits set during the pass for the
            // next pass.
            dirtyFlags = 0;
        }
        PrivacyViewModel model = viewModel;
        boolean all = (flags & FLAG_VIEW_MODEL) != 0;

        if (all || (flags & (1L << FIELD_LOADING)) != 0) {
            bindVisibility(FIELD_LOADING, model != null ? model.getLoading() : null, privacyProgress);
        }
        if (all || (flags & (1L << FIELD_STARTED_FOR_RESULT)) != 0) {
            bindVisibility(FIELD_STARTED_FOR_RESULT, model != null ? model.getStartedForResult() : null, privacyConfirmButton);
        }
    }

    /**
     * Registers the LiveData under the given field id, which replaces the earlier observer or, for
     * null, removes it. The view is then shown only for a true value. A null LiveData, a null
     * value or false all give GONE.
     */
    private void bindVisibility(int field, @Nullable LiveData<Boolean> visible, View view) {
        updateLiveDataRegistration(field, visible);
        boolean isVisible = visible != null && Boolean.TRUE.equals(visible.getValue());
        view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }
}
