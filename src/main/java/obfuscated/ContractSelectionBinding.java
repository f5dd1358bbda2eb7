/*
 * Keeps the contract choice's views in step with its view model through five observed LiveData
 * fields: the administrable contracts, the other contracts, the other contracts' header text, the
 * suggestion flag and the loaded flag. Each field and the view model variable own one bit of
 * dirtyFlags. Observers and setters set bits and request a rebind. executeBindings then clears the
 * bits and refreshes only the views those bits cover, or all of them after a new view model.
 */
package obfuscated;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.compose.ui.platform.ComposeView;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import de.talvovio.meincongstar.core.ui.databinding.BindingAdapters;
import de.talvovio.meincongstar.features.contractselection.ContractSelectionViewModel;
import de.talvovio.penny.R;

/**
 * Binds the contract choice (contract_selection) to its {@link ContractSelectionViewModel}: the
 * contracts that can be chosen, the suggestion hint, the other contracts under their header, and
 * the whole list once the contracts are there.
 */
public class ContractSelectionBinding extends ViewDataBinding {

    /**
     * Each id is both this LiveData's bit in dirtyFlags and the local field id passed to
     * updateLiveDataRegistration and onFieldChange, so the ids must stay 0 to 4 to match the count
     * given to the base constructor.
     */
    private static final int FIELD_ADMINISTRABLE = 0;
    private static final int FIELD_OTHERS = 1;
    private static final int FIELD_OTHERS_HEADER = 2;
    private static final int FIELD_SUGGESTION = 3;
    private static final int FIELD_LOADED = 4;
    /** Bit of the view model variable; the bits below it are the observed fields. */
    private static final long FLAG_VIEW_MODEL = 1L << 5;

    /**
     * Slot of each view in the array mapBindings returns; slot 0 is the root layout.
     */
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        // Slots 1 to 8 must match the indexes the private constructor reads and casts, so changing
        // one side alone puts the wrong view in a field or fails the cast.
        VIEWS_WITH_IDS.put(R.id.contracts_toolbar, 1);
        VIEWS_WITH_IDS.put(R.id.contracts_scroll_container, 2);
        VIEWS_WITH_IDS.put(R.id.contracts_header_text, 3);
        VIEWS_WITH_IDS.put(R.id.contracts_suggestion_text, 4);
        VIEWS_WITH_IDS.put(R.id.contracts_list, 5);
        VIEWS_WITH_IDS.put(R.id.contracts_other_header_text, 6);
        VIEWS_WITH_IDS.put(R.id.contracts_other_list, 7);
        VIEWS_WITH_IDS.put(R.id.composeErrorView, 8);
    }

    public final Toolbar contractsToolbar;
    public final NestedScrollView contractsScrollContainer;
    public final TextView contractsHeaderText;
    public final TextView contractsSuggestionText;
    public final RecyclerView contractsList;
    public final TextView contractsOtherHeaderText;
    public final RecyclerView contractsOtherList;
    public final ComposeView composeErrorView;

    @Nullable
    private ContractSelectionViewModel viewModel;
    /**
     * Starts with every bit set, so the first executeBindings treats the view model as new and
     * binds every field.
     */
    private long dirtyFlags = -1L;

    public ContractSelectionBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        // Nine slots: the root layout in slot 0 and the eight views with ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, null, VIEWS_WITH_IDS));
    }

    private ContractSelectionBinding(@Nullable DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Five is the number of observed LiveData fields, ids FIELD_ADMINISTRABLE to FIELD_LOADED.
        super(bindingComponent, root, 5);
        this.contractsToolbar = (Toolbar) bindings[1];
        this.contractsScrollContainer = (NestedScrollView) bindings[2];
        this.contractsHeaderText = (TextView) bindings[3];
        this.contractsSuggestionText = (TextView) bindings[4];
        this.contractsList = (RecyclerView) bindings[5];
        this.contractsOtherHeaderText = (TextView) bindings[6];
        this.contractsOtherList = (RecyclerView) bindings[7];
        this.composeErrorView = (ComposeView) bindings[8];
        ((LinearLayout) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @NonNull
    public static ContractSelectionBinding inflate(@NonNull LayoutInflater inflater) {
        return inflateInternal(inflater, R.layout.contract_selection, null, false, DataBindingUtil.getDefaultComponent());
    }

    @Nullable
    public ContractSelectionViewModel getViewModel() {
        return viewModel;
    }

    /**
     * Setting bit 5 makes the next executeBindings run every block, so the former view model's
     * LiveData are swapped for the new one's, or unregistered when it is null.
     */
    public void setViewModel(@Nullable ContractSelectionViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= FLAG_VIEW_MODEL;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No variable can be set by id, so generic callers get false and the view model only comes
        // in through setViewModel.
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // All bits, FLAG_VIEW_MODEL included, so the next pass rebinds every view.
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
            // localFieldId is one of the FIELD_ ids, so a change of the suggestion LiveData (id 3)
            // sets bit 8; returning true tells the base class to schedule a rebind.
            dirtyFlags |= 1L << localFieldId;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long flags;
        // Flags are taken and cleared under the lock, so a change that arrives while views are
        // being updated sets fresh bits and gets its own pass.
        synchronized (this) {
            flags = dirtyFlags;
            dirtyFlags = 0;
        }
        ContractSelectionViewModel viewModel = this.viewModel;
        // A new view model or invalidateAll forces every block below; otherwise only the blocks
        // whose bit is set run, e.g. flags 0b10 runs just the other-contracts block.
        boolean all = (flags & FLAG_VIEW_MODEL) != 0;

        if (all || (flags & (1L << FIELD_ADMINISTRABLE)) != 0) {
            LiveData<? extends List<?>> items = viewModel != null ? viewModel.getAdministrableContractItemViewModels() : null;
            // Observes this LiveData under its field id in place of the one observed before; with
            // no view model it passes null and observes nothing.
            updateLiveDataRegistration(FIELD_ADMINISTRABLE, items);
            List<?> list = items != null ? items.getValue() : null;
            // The header shows only while its list has at least one contract; a null value before
            // the first load counts as empty.
            contractsHeaderText.setVisibility(list == null || list.isEmpty() ? View.GONE : View.VISIBLE);
            BindingAdapters.setRecyclerItems(contractsList, list, R.layout.list_item_contract, false, false, viewModel);
        }
        if (all || (flags & (1L << FIELD_OTHERS)) != 0) {
            LiveData<? extends List<?>> items = viewModel != null ? viewModel.getOtherContractItemViewModels() : null;
            updateLiveDataRegistration(FIELD_OTHERS, items);
            List<?> list = items != null ? items.getValue() : null;
            contractsOtherHeaderText.setVisibility(list == null || list.isEmpty() ? View.GONE : View.VISIBLE);
            BindingAdapters.setRecyclerItems(contractsOtherList, list, R.layout.list_item_contract, false, false, viewModel);
        }
        if (all || (flags & (1L << FIELD_OTHERS_HEADER)) != 0) {
            LiveData<Integer> header = viewModel != null ? viewModel.getOtherContractsHeaderTextResId() : null;
            updateLiveDataRegistration(FIELD_OTHERS_HEADER, header);
            Integer textResId = header != null ? header.getValue() : null;
            // A null resource id leaves the header's current text in place.
            if (textResId != null) {
                contractsOtherHeaderText.setText(textResId);
            }
        }
        if (all || (flags & (1L << FIELD_SUGGESTION)) != 0) {
            LiveData<Boolean> suggestion = viewModel != null ? viewModel.getShowContractSuggestionText() : null;
            updateLiveDataRegistration(FIELD_SUGGESTION, suggestion);
            // Only an explicit true shows the hint; a null value hides it.
            boolean show = suggestion != null && Boolean.TRUE.equals(suggestion.getValue());
            contractsSuggestionText.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (all || (flags & (1L << FIELD_LOADED)) != 0) {
            LiveData<Boolean> loaded = viewModel != null ? viewModel.isLoading() : null;
            updateLiveDataRegistration(FIELD_LOADED, loaded);
            // The view model sets the flag once a list (or an error) has arrived.
            boolean show = loaded != null && Boolean.TRUE.equals(loaded.getValue());
            // INVISIBLE keeps the scroll container's space in the layout while it is hidden.
            contractsScrollContainer.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
