/*
 * Binds the mixer tariff's current mix to a CurrentMixViewModel, keeping its own dirty flags in a
 * long on top of ViewDataBinding. Three LiveData items (minutes, SMS, data) each fill one TextView
 * through bindItem, and a fourth LiveData says whether the contract is a prepaid mixer. LiveData
 * changes set bits through onFieldChange, and setViewModel sets bit 4. executeBindings clears the
 * flags and then rebinds everything, whichever bit was set. The whole block is visible only for a
 * prepaid mixer with at least one item present.
 */
package de.talvovio.meincongstar.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import de.talvovio.meincongstar.features.currentmix.CurrentMixViewModel;
import de.talvovio.penny.R;

/**
 * Binds the current mix of a mixer tariff (current_mix) to the {@link CurrentMixViewModel}: the
 * minutes, SMS and data of the mix, each with its icon and colour. The block shows for a prepaid
 * mixer only.
 */
public class CurrentMixBinding extends ViewDataBinding {

    /**
     * Slots 0 to 3 are the LiveData registration slots and also the bit positions that
     * onFieldChange sets; there are four, as passed to super. FLAG_VIEW_MODEL takes bit 4 so it
     * cannot clash with them.
     */
    private static final int FIELD_PHONE = 0;
    private static final int FIELD_SMS = 1;
    private static final int FIELD_DATA = 2;
    private static final int FIELD_PREPAID_MIXER = 3;
    private static final long FLAG_VIEW_MODEL = 1L << 4;

    /**
     * Ids go to binding indices 1 to 3; index 0 is the tagged root, which the constructor casts to
     * LinearLayout.
     */
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.current_mix_phone, 1);
        VIEWS_WITH_IDS.put(R.id.current_mix_sms, 2);
        VIEWS_WITH_IDS.put(R.id.current_mix_data, 3);
    }

    public final LinearLayout currentMix;
    public final TextView currentMixPhone;
    public final TextView currentMixSms;
    public final TextView currentMixData;

    @Nullable
    private CurrentMixViewModel viewModel;
    /**
     * -1 sets all 64 bits, so a new binding reports pending bindings until its first
     * executeBindings.
     */
    private long dirtyFlags = -1L;

    public CurrentMixBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        // mapBindings walks the view tree once and fills an array of 4 entries that the private
        // constructor unpacks.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, VIEWS_WITH_IDS));
    }

    private CurrentMixBinding(@Nullable DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 4);
        this.currentMix = (LinearLayout) bindings[0];
        this.currentMixPhone = (TextView) bindings[1];
        this.currentMixSms = (TextView) bindings[2];
        this.currentMixData = (TextView) bindings[3];
        // Clears the tag that mapBindings used to find the root layout.
        currentMix.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Nullable
    public CurrentMixViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(@Nullable CurrentMixViewModel viewModel) {
        this.viewModel = viewModel;
        // dirtyFlags is only read or written while holding the lock on this binding.
        synchronized (this) {
            dirtyFlags |= FLAG_VIEW_MODEL;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No variable can be set by id; false tells the caller the id was not handled, so only
        // setViewModel sets the model.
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
            // Each changed LiveData sets its own bit, e.g. an SMS change sets bit 1 (value 2);
            // returning true makes the framework schedule a rebind.
            dirtyFlags |= 1L << localFieldId;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        // Flags are cleared before binding, so a change that arrives during the pass marks the
        // binding dirty again; their values are not tested here.
        synchronized (this) {
            dirtyFlags = 0;
        }
        CurrentMixViewModel model = viewModel;
        // All three bindItem calls are separate statements, so each item is registered and shown
        // even when an earlier one already decided the visibility.
        boolean phone = bindItem(FIELD_PHONE, model != null ? model.getPhoneContingent() : null, currentMixPhone);
        boolean sms = bindItem(FIELD_SMS, model != null ? model.getSmsContingent() : null, currentMixSms);
        boolean data = bindItem(FIELD_DATA, model != null ? model.getDataContingent() : null, currentMixData);
        LiveData<Boolean> prepaidMixer = model != null ? model.isPrepaidMixer() : null;
        updateLiveDataRegistration(FIELD_PREPAID_MIXER, prepaidMixer);
        boolean mixer = prepaidMixer != null && Boolean.TRUE.equals(prepaidMixer.getValue());
        // For example, a prepaid mixer with all three items null gives GONE, as does a non-mixer
        // whose items are all present.
        currentMix.setVisibility(mixer && (phone || sms || data) ? View.VISIBLE : View.GONE);
    }

    /** Shows the item in [view]; false when there is none. */
    private boolean bindItem(int field, @Nullable LiveData<CurrentMixViewModel.MixItem> item, TextView view) {
        // The LiveData is registered before its value is read, so a LiveData that is still empty
        // will trigger a rebind once it gets a value.
        updateLiveDataRegistration(field, item);
        CurrentMixViewModel.MixItem mixItem = item != null ? item.getValue() : null;
        if (mixItem == null) {
            view.setVisibility(View.GONE);
            return false;
        }
        view.setVisibility(View.VISIBLE);
        view.setText(mixItem.getText());
        // The item's colour is a resource id resolved against the view's context; the icon goes at
        // the start side, and 0 leaves the other three sides empty.
        view.setTextColor(ContextCompat.getColor(view.getContext(), mixItem.getColor()));
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(mixItem.getIcon(), 0, 0, 0);
        return true;
    }
}
