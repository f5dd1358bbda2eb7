/*
 * Colours the toolbar of the tariff change screen from a view model's LiveData and exposes five
 * views by id for the screen to drive. setViewModel stores the model and calls variableChanged;
 * bindAll then observes the colour under slot 0, the single slot given to the superclass.
 */
package de.talvovio.meincongstar.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;

import com.google.android.material.tabs.TabLayout;

import de.talvovio.meincongstar.features.changetariff.ChangeTariffViewModel;
import de.talvovio.meincongstar.features.changetariff.WrapContentViewPager;
import de.talvovio.meincongstar.shared.ui.customviews.CircleIndicator;
import de.talvovio.penny.R;

/**
 * Binds the product list of a tariff change (change_tariff) to the ChangeTariffViewModel: the
 * toolbar takes the colour of the current contract.
 */
public class ChangeTariffBinding extends LegacyViewDataBinding {

    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.toolbar, 1);
        VIEWS_WITH_IDS.put(R.id.changeTariffSelectTargetProductType, 2);
        VIEWS_WITH_IDS.put(R.id.changeTariffOnlyOneProductType, 3);
        VIEWS_WITH_IDS.put(R.id.changeTariffViewPager, 4);
        VIEWS_WITH_IDS.put(R.id.changeTariffIndicator, 5);
    }

    public final Toolbar toolbar;
    public final TabLayout changeTariffSelectTargetProductType;
    public final TextView changeTariffOnlyOneProductType;
    public final WrapContentViewPager changeTariffViewPager;
    public final CircleIndicator changeTariffIndicator;

    @Nullable
    private ChangeTariffViewModel viewModel;

    public ChangeTariffBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        // 6 entries: the root at index 0 and the five id-mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, VIEWS_WITH_IDS));
    }

    private ChangeTariffBinding(@Nullable DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observed slot, used as slot 0 in bindAll.
        super(bindingComponent, root, 1);
        this.toolbar = (Toolbar) bindings[1];
        this.changeTariffSelectTargetProductType = (TabLayout) bindings[2];
        this.changeTariffOnlyOneProductType = (TextView) bindings[3];
        this.changeTariffViewPager = (WrapContentViewPager) bindings[4];
        this.changeTariffIndicator = (CircleIndicator) bindings[5];
        ((LinearLayout) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Nullable
    public ChangeTariffViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(@Nullable ChangeTariffViewModel viewModel) {
        this.viewModel = viewModel;
        variableChanged();
    }

    @Override
    protected void bindAll() {
        Integer color = observe(0, viewModel != null ? viewModel.getCurrentContractColor() : null);
        // Null or 0 skips setBackgroundColor, so the toolbar keeps its last non-zero colour; fully
        // transparent black, whose value is 0, can't be set this way.
        if (color != null && color != 0) {
            toolbar.setBackgroundColor(color);
        }
    }
}
