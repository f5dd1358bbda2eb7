/*
 * Binds only the loading indicator: bindAll observes the option groups in slot 0 and shows the
 * indicator while that value is null. The root layout and the indicator come from a two-slot
 * array, with the root first. Setting the view model calls variableChanged, so the next bind
 * observes the new model.
 */
package de.talvovio.meincongstar.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import de.talvovio.meincongstar.features.options.classic.OptionsViewModel;
import de.talvovio.penny.R;

/**
 * Binds the options screen (options) to the older {@link OptionsViewModel}: the loading indicator
 * shows until the tariff's option groups are known.
 */
public class OptionsBinding extends LegacyViewDataBinding {

    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.options_loading, 1);
    }

    public final LinearLayout optionsView;
    public final ProgressBar optionsLoading;

    @Nullable
    private OptionsViewModel viewModel;

    public OptionsBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, VIEWS_WITH_IDS));
    }

    private OptionsBinding(@Nullable DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 1);
        this.optionsView = (LinearLayout) bindings[0];
        this.optionsLoading = (ProgressBar) bindings[1];
        optionsView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Nullable
    public OptionsViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(@Nullable OptionsViewModel viewModel) {
        this.viewModel = viewModel;
        variableChanged();
    }

    @Override
    protected void bindAll() {
        // Any non-null result hides the indicator, an empty list included.
        bindVisible(optionsLoading, observe(0, viewModel != null ? viewModel.getOptionGroups() : null) == null);
    }
}
