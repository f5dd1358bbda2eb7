/*
 * Binds the data use card to a DataConsumptionViewModel by hand, directly on top of
 * ViewDataBinding. Four LiveData values are watched in fixed slots: the headline, subtitle and
 * info texts, and whether data passes can be booked. A change in a watched value or a new model
 * sets a bit in dirtyFlags and requests a rebind. executeBindings then clears all bits and rebinds
 * every view, not only the changed ones. The book button forwards taps to whichever model is set
 * at that moment.
 */
package de.talvovio.meincongstar.databinding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import de.talvovio.meincongstar.features.consumption.data.DataConsumptionViewModel;
import de.talvovio.penny.R;

/**
 * Binds the data use card of the older overview (consumption_view_data) to the
 * {@link DataConsumptionViewModel}: its headline and subtitle as the backend words them, the
 * tariff's volume, and the button to the data passes while some can be booked.
 */
public class ConsumptionViewDataBinding extends ViewDataBinding {

    /**
     * Slot indices for updateLiveDataRegistration. onFieldChange turns slot n into dirty bit 1 <<
     * n, so the headline is bit 1 and bookable is bit 8.
     */
    private static final int FIELD_HEADLINE = 0;
    private static final int FIELD_SUBTITLE = 1;
    private static final int FIELD_INFO = 2;
    private static final int FIELD_BOOKABLE = 3;
    /**
     * Bit 4 (value 16) sits just above the four field bits, so a new model never shares a bit with
     * a field change.
     */
    private static final long FLAG_VIEW_MODEL = 1L << 4;

    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.consumption_headline, 1);
        VIEWS_WITH_IDS.put(R.id.consumption_subtitle, 2);
        VIEWS_WITH_IDS.put(R.id.consumption_info, 3);
        VIEWS_WITH_IDS.put(R.id.consumption_book_data_pass, 4);
        VIEWS_WITH_IDS.put(R.id.recycler_view, 5);
    }

    public final TextView consumptionHeadline;
    public final TextView consumptionSubtitle;
    public final TextView consumptionInfo;
    public final Button consumptionBookDataPass;
    public final RecyclerView recyclerView;

    @Nullable
    private DataConsumptionViewModel viewModel;
    /**
     * -1 sets every bit, so hasPendingBindings is true from the start until the first
     * executeBindings.
     */
    private long dirtyFlags = -1L;

    @NonNull
    public static ConsumptionViewDataBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and without attaching, so the caller must add the root view
        // itself; the root's layout attributes are not applied by this inflate.
        return new ConsumptionViewDataBinding(null, inflater.inflate(R.layout.consumption_view_data, null, false));
    }

    public ConsumptionViewDataBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, VIEWS_WITH_IDS));
    }

    private ConsumptionViewDataBinding(@Nullable DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 4 observable slots, matching FIELD_HEADLINE to FIELD_BOOKABLE.
        super(bindingComponent, root, 4);
        this.consumptionHeadline = (TextView) bindings[1];
        this.consumptionSubtitle = (TextView) bindings[2];
        this.consumptionInfo = (TextView) bindings[3];
        this.consumptionBookDataPass = (Button) bindings[4];
        this.recyclerView = (RecyclerView) bindings[5];
        ((LinearLayout) bindings[0]).setTag(null);
        setRootTag(root);
        consumptionBookDataPass.setOnClickListener(view -> {
            // The model is read at tap time; with no model set, the tap is dropped.
            if (viewModel != null) viewModel.onBookDataPassClicked();
        });
        invalidateAll();
    }

    @Nullable
    public DataConsumptionViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(@Nullable DataConsumptionViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // Marks the model bit. executeBindings rebinds everything anyway, so the bit only
            // keeps hasPendingBindings true until then.
            dirtyFlags |= FLAG_VIEW_MODEL;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No variable is handled through the generic setter, so setViewModel must be called
        // directly.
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
            // Every change in a watched LiveData marks its bit and returns true to ask for a
            // rebind. For example, a subtitle change in slot 1 sets bit 2.
            dirtyFlags |= 1L << localFieldId;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // The flags are cleared under the lock before binding, so a change that arrives during
            // binding sets a bit again and is not lost.
            dirtyFlags = 0;
        }
        DataConsumptionViewModel model = viewModel;
        bindText(FIELD_HEADLINE, model != null ? model.getHeadline() : null, consumptionHeadline);
        bindText(FIELD_SUBTITLE, model != null ? model.getSubtitle() : null, consumptionSubtitle);
        bindText(FIELD_INFO, model != null ? model.getConsumptionInfo() : null, consumptionInfo);
        LiveData<Boolean> bookable = model != null ? model.getBookableDataPassesAvailable() : null;
        // Registering null for a slot drops the observer left there by a previous model.
        updateLiveDataRegistration(FIELD_BOOKABLE, bookable);
        // A missing model, a missing LiveData, or a null or false value each hide the button.
        boolean showBooking = bookable != null && Boolean.TRUE.equals(bookable.getValue());
        // GONE rather than INVISIBLE, so the hidden button takes no space.
        consumptionBookDataPass.setVisibility(showBooking ? View.VISIBLE : View.GONE);
    }

    /** Shows the text in [view]; the view is gone while there is none. */
    private void bindText(int field, @Nullable LiveData<? extends CharSequence> text, TextView view) {
        // The LiveData is registered in its slot before its value is read, so a later change
        // reaches onFieldChange.
        updateLiveDataRegistration(field, text);
        CharSequence value = text != null ? text.getValue() : null;
        view.setText(value);
        // The empty string counts as no text. A hidden view shows again as soon as non-empty text
        // arrives; for example, "" keeps it gone while "2 GB" makes it visible.
        view.setVisibility(value == null || value.length() == 0 ? View.GONE : View.VISIBLE);
    }
}
