/*
 * Drives the older bills list from a BillsViewModel with data binding's own dirty-flag mechanism.
 * Three LiveData sources are observed under local field ids 0 to 2 (bill groups, loading, empty),
 * each owning one bit of dirtyFlags, while FLAG_VIEW_MODEL at bit 3 makes all three blocks rerun
 * when the model changes. One BillGroupAdapter is made in the constructor and kept; each pass
 * hands it the current groups, and its click callback forwards the tapped group to whatever model
 * is set then.
 */
package de.talvovio.meincongstar.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

import de.talvovio.meincongstar.features.bills.legacy.BillGroupAdapter;
import de.talvovio.meincongstar.features.bills.legacy.BillsViewModel;
import de.talvovio.meincongstar.features.bills.mars.Bill;
import de.talvovio.penny.R;

/**
 * Binds the older bills screen (activity_bills) to its {@link BillsViewModel}: one row per billing
 * period, a progress bar while the bills load and a text when there are none. A tap on a row goes
 * to the view model.
 */
public class BillsBinding extends ViewDataBinding {

    private static final int FIELD_GROUPS = 0;
    private static final int FIELD_LOADING = 1;
    private static final int FIELD_EMPTY = 2;
    /**
     * Sits just above the three field bits; onFieldChange never sets it, only setViewModel and
     * invalidateAll do.
     */
    private static final long FLAG_VIEW_MODEL = 1L << 3;

    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.bills_toolbar, 1);
        VIEWS_WITH_IDS.put(R.id.bills_progress, 2);
        VIEWS_WITH_IDS.put(R.id.recycler_view, 3);
        VIEWS_WITH_IDS.put(R.id.bills_empty, 4);
    }

    public final Toolbar billsToolbar;
    public final ProgressBar billsProgress;
    public final RecyclerView recyclerView;
    public final TextView billsEmpty;

    @Nullable
    private BillsViewModel viewModel;
    private long dirtyFlags = -1L;
    private final BillGroupAdapter adapter;

    public BillsBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        // 5 slots: the root plus the four ids above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, VIEWS_WITH_IDS));
    }

    private BillsBinding(@Nullable DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 3 local fields, one per FIELD_ id; updateLiveDataRegistration is only called with those
        // ids.
        super(bindingComponent, root, 3);
        this.billsToolbar = (Toolbar) bindings[1];
        this.billsProgress = (ProgressBar) bindings[2];
        this.recyclerView = (RecyclerView) bindings[3];
        this.billsEmpty = (TextView) bindings[4];
        ((LinearLayout) bindings[0]).setTag(null);
        setRootTag(root);
        adapter = new BillGroupAdapter(bills -> {
            if (viewModel != null) viewModel.onBillGroupClicked(bills);
            // The callback is a Kotlin function, so it has to return Unit.INSTANCE.
            return kotlin.Unit.INSTANCE;
        });
        recyclerView.setAdapter(adapter);
        invalidateAll();
    }

    @Nullable
    public BillsViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(@Nullable BillsViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= FLAG_VIEW_MODEL;
        }
        requestRebind();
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
        synchronized (this) {
            // Example: the empty LiveData (field 2) changes, bit value 4 is ORed in, and the next
            // executeBindings reruns only the empty-text block.
            dirtyFlags |= 1L << localFieldId;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long flags;
        // Read and cleared in one locked step, so a change during binding stays dirty for the next
        // pass.
        synchronized (this) {
            flags = dirtyFlags;
            dirtyFlags = 0;
        }
        BillsViewModel model = viewModel;
        boolean all = (flags & FLAG_VIEW_MODEL) != 0;

        if (all || (flags & (1L << FIELD_GROUPS)) != 0) {
            LiveData<List<List<Bill>>> groups = model != null ? model.getBillGroups() : null;
            updateLiveDataRegistration(FIELD_GROUPS, groups);
            List<List<Bill>> value = groups != null ? groups.getValue() : null;
            // A missing model, source or value each become an empty list, so the adapter never
            // gets null.
            adapter.setItems(value != null ? value : Collections.emptyList());
        }
        if (all || (flags & (1L << FIELD_LOADING)) != 0) {
            bindVisibility(FIELD_LOADING, model != null ? model.getLoading() : null, billsProgress);
        }
        if (all || (flags & (1L << FIELD_EMPTY)) != 0) {
            bindVisibility(FIELD_EMPTY, model != null ? model.getEmpty() : null, billsEmpty);
        }
    }

    /**
     * Shared by the loading and empty blocks: registers the source under its field id and shows
     * the view only for a TRUE value; a null source or null value hides it.
     */
    private void bindVisibility(int field, @Nullable LiveData<Boolean> visible, View view) {
        updateLiveDataRegistration(field, visible);
        boolean isVisible = visible != null && Boolean.TRUE.equals(visible.getValue());
        view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }
}
