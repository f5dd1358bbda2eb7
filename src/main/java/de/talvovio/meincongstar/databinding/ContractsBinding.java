/*
 * Shows the view model's contracts in two stacked lists inside one scroll view, with a header over
 * the second list and a progress bar while loading. Each watched LiveData owns a field slot, and
 * onFieldChange sets that slot's bit. executeBindings then redoes only the sections whose bits are
 * set, while a new view model or invalidateAll redoes all of them. Taps on any item pass through
 * onItemClick to the view model set at that moment.
 */
package de.talvovio.meincongstar.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Collections;
import java.util.List;

import de.talvovio.meincongstar.features.contracts.ContractItem;
import de.talvovio.meincongstar.features.contracts.ContractItemAdapter;
import de.talvovio.meincongstar.features.contracts.ContractsViewModel;
import de.talvovio.penny.R;

/**
 * Binds the contract list (contracts) to the {@link ContractsViewModel}: the contracts that can
 * be administered, the others below their header, and a progress bar while the list loads. Taps
 * on a contract go to the view model.
 */
public class ContractsBinding extends ViewDataBinding {

    /**
     * Field ids serve both as observer slots (the constructor reserves 4) and as bit positions in
     * dirtyFlags; FLAG_VIEW_MODEL takes bit 4, just past them.
     */
    private static final int FIELD_ADMINISTRABLE = 0;
    private static final int FIELD_OTHERS = 1;
    private static final int FIELD_OTHERS_HEADER = 2;
    private static final int FIELD_LOADING = 3;
    private static final long FLAG_VIEW_MODEL = 1L << 4;

    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.toolbar, 1);
        VIEWS_WITH_IDS.put(R.id.contracts_progress, 2);
        VIEWS_WITH_IDS.put(R.id.contracts_scrollview, 3);
        VIEWS_WITH_IDS.put(R.id.contracts_administrable_list, 4);
        VIEWS_WITH_IDS.put(R.id.contracts_other_header, 5);
        VIEWS_WITH_IDS.put(R.id.contracts_other_list, 6);
    }

    public final Toolbar toolbar;
    public final ProgressBar contractsProgress;
    public final NestedScrollView contractsScrollview;
    public final RecyclerView contractsAdministrableList;
    public final TextView contractsOtherHeader;
    public final RecyclerView contractsOtherList;

    @Nullable
    private ContractsViewModel viewModel;
    private long dirtyFlags = -1L;
    private final ContractItemAdapter administrableAdapter;
    private final ContractItemAdapter otherAdapter;

    public ContractsBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        // 7 slots: the root at 0 plus the six ids mapped above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, null, VIEWS_WITH_IDS));
    }

    private ContractsBinding(@Nullable DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 4);
        this.toolbar = (Toolbar) bindings[1];
        this.contractsProgress = (ProgressBar) bindings[2];
        this.contractsScrollview = (NestedScrollView) bindings[3];
        this.contractsAdministrableList = (RecyclerView) bindings[4];
        this.contractsOtherHeader = (TextView) bindings[5];
        this.contractsOtherList = (RecyclerView) bindings[6];
        ((LinearLayout) bindings[0]).setTag(null);
        setRootTag(root);

        // Both adapters are created once and survive view model changes. The lifecycle owner is
        // passed as a method reference, so each use reads the binding's owner as it is at that
        // time, not at construction.
        administrableAdapter = new ContractItemAdapter(this::onItemClick, this::getLifecycleOwner);
        otherAdapter = new ContractItemAdapter(this::onItemClick, this::getLifecycleOwner);
        setUpList(contractsAdministrableList, administrableAdapter);
        setUpList(contractsOtherList, otherAdapter);
        invalidateAll();
    }

    private static void setUpList(RecyclerView list, ContractItemAdapter adapter) {
        list.setLayoutManager(new LinearLayoutManager(list.getContext()));
        // Nested scrolling is turned off so the lists do not scroll on their own, and the
        // surrounding NestedScrollView scrolls both as one page.
        list.setNestedScrollingEnabled(false);
        list.setAdapter(adapter);
    }

    private void onItemClick(View view, int position, ContractItem item) {
        // A tap with no view model set is dropped.
        if (viewModel != null) viewModel.onItemClick(view, position, item);
    }

    @Nullable
    public ContractsViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(@Nullable ContractsViewModel viewModel) {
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
            dirtyFlags |= 1L << localFieldId;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long flags;
        synchronized (this) {
            flags = dirtyFlags;
            dirtyFlags = 0;
        }
        ContractsViewModel model = viewModel;
        // invalidateAll sets all 64 bits, including the view model bit, so this covers both a new
        // view model and the first bind.
        boolean all = (flags & FLAG_VIEW_MODEL) != 0;

        if (all || (flags & (1L << FIELD_ADMINISTRABLE)) != 0) {
            LiveData<List<ContractItem>> items = model != null ? model.getAdministrableContractItemViewModels() : null;
            updateLiveDataRegistration(FIELD_ADMINISTRABLE, items);
            administrableAdapter.setItems(valueOf(items));
        }
        // The other list and its header share one section because the header's visibility depends
        // on the list; a change to either bit rebinds both.
        if (all || (flags & ((1L << FIELD_OTHERS) | (1L << FIELD_OTHERS_HEADER))) != 0) {
            LiveData<List<ContractItem>> items = model != null ? model.getOtherContractItemViewModels() : null;
            updateLiveDataRegistration(FIELD_OTHERS, items);
            List<ContractItem> others = valueOf(items);
            otherAdapter.setItems(others);
            LiveData<Integer> header = model != null ? model.getOtherContractsHeaderTextResId() : null;
            updateLiveDataRegistration(FIELD_OTHERS_HEADER, header);
            Integer headerRes = header != null ? header.getValue() : null;
            if (headerRes != null) contractsOtherHeader.setText(headerRes);
            // The header is hidden when the list is empty or no header text is set. For example,
            // two other contracts with a null header id still hide it.
            contractsOtherHeader.setVisibility(others.isEmpty() || headerRes == null ? View.GONE : View.VISIBLE);
        }
        if (all || (flags & (1L << FIELD_LOADING)) != 0) {
            LiveData<Boolean> loading = model != null ? model.getLoading() : null;
            updateLiveDataRegistration(FIELD_LOADING, loading);
            // A loading LiveData that has no value yet counts as not loading.
            boolean isLoading = loading != null && Boolean.TRUE.equals(loading.getValue());
            contractsProgress.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Turns a missing LiveData or an unset value into an empty list, so the adapters and the
     * isEmpty check above never see null.
     */
    private static List<ContractItem> valueOf(@Nullable LiveData<List<ContractItem>> items) {
        List<ContractItem> value = items != null ? items.getValue() : null;
        return value != null ? value : Collections.emptyList();
    }
}
