/*
 * Shows the bookable data passes of a ChooseFromAvailableDataPassesViewModel in a vertical
 * RecyclerView with its own adapter. The constructor builds the adapter once, with a tap listener
 * that forwards to whichever view model is set when the tap happens. bindAll reads three watched
 * values from the model, namely the title resource, the loading flag and the item list. It pushes
 * them into the toolbar, the progress bar and the adapter. With no model set, each read is null.
 */
package de.talvovio.meincongstar.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import de.talvovio.meincongstar.features.bookdatapasses.ChooseFromAvailableDataPassesViewModel;
import de.talvovio.meincongstar.features.bookdatapasses.DataPassItemAdapter;
import de.talvovio.penny.R;

/**
 * Binds the list of bookable data passes (choose_from_available_datapasses) to the
 * {@link ChooseFromAvailableDataPassesViewModel}: its title, the loading indicator and the passes,
 * whose taps go to the view model.
 */
public class ChooseFromAvailableDatapassesBinding extends LegacyViewDataBinding {

    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.toolbar, 1);
        VIEWS_WITH_IDS.put(R.id.choose_datapass_loading, 2);
        VIEWS_WITH_IDS.put(R.id.choose_datapass_list, 3);
    }

    public final Toolbar toolbar;
    public final ProgressBar chooseDatapassLoading;
    public final RecyclerView chooseDatapassList;
    /**
     * Created once per binding and never replaced; new data reaches it only through setItems in
     * bindAll.
     */
    private final DataPassItemAdapter adapter;

    @Nullable
    private ChooseFromAvailableDataPassesViewModel viewModel;

    public ChooseFromAvailableDatapassesBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, VIEWS_WITH_IDS));
    }

    private ChooseFromAvailableDatapassesBinding(@Nullable DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 3 matches the three observe slots, 0 to 2, that bindAll uses.
        super(bindingComponent, root, 3);
        this.toolbar = (Toolbar) bindings[1];
        this.chooseDatapassLoading = (ProgressBar) bindings[2];
        this.chooseDatapassList = (RecyclerView) bindings[3];
        ((LinearLayout) bindings[0]).setTag(null);
        setRootTag(root);
        adapter = new DataPassItemAdapter((view, position, item) -> {
            // The field is read at tap time, so a later setViewModel takes effect without a new
            // adapter. With no model set, the tap is dropped.
            if (viewModel != null) viewModel.onItemClick(view, position, item);
        });
        // LinearLayoutManager lays the list out vertically by default.
        chooseDatapassList.setLayoutManager(new LinearLayoutManager(root.getContext()));
        chooseDatapassList.setAdapter(adapter);
        invalidateAll();
    }

    @Nullable
    public ChooseFromAvailableDataPassesViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(@Nullable ChooseFromAvailableDataPassesViewModel viewModel) {
        this.viewModel = viewModel;
        variableChanged();
    }

    @Override
    protected void bindAll() {
        ChooseFromAvailableDataPassesViewModel model = viewModel;
        Integer titleRes = observe(0, model != null ? model.getTitleRes() : null);
        // A null title resource leaves the toolbar's current title in place.
        if (titleRes != null) {
            toolbar.setTitle(titleRes);
        }
        bindVisible(chooseDatapassLoading, observe(1, model != null ? model.getLoading() : null));
        List<ChooseFromAvailableDataPassesViewModel.DataPassItem> items = observe(2, model != null ? model.getDataPassItems() : null);
        // A null list becomes an empty one, so the adapter never receives null and shows no rows.
        adapter.setItems(items != null ? items : java.util.Collections.emptyList());
    }
}
