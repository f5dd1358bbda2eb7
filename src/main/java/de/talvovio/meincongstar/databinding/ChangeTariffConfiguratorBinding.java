/*
 * Looks up the fifteen views of the tariff-change configurator layout by id and keeps them as
 * public fields for the screen to fill. It also wraps the nested price row in its own
 * ChangeTariffPriceBinding. The static id table tells mapBindings which slot of the array each
 * view lands in, and the private constructor then casts each slot to its field type. bindAll
 * writes nothing, so no view depends on the stored view model; getViewModel only returns what was
 * last set.
 */
package de.talvovio.meincongstar.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;

import com.google.android.material.tabs.TabLayout;

import de.talvovio.meincongstar.features.changetariff.ChangeTariffConfiguratorViewModel;
import de.talvovio.penny.R;

/**
 * The views of the configurator of a tariff change (change_tariff_configurator); the screen fills
 * them from the chosen product. The price row below them gets its own binding.
 */
public class ChangeTariffConfiguratorBinding extends LegacyViewDataBinding {

    /**
     * Maps each layout id to its slot in the array that mapBindings fills. Slot 0 is not listed
     * because the constructor reads it as the root layout. The slots run from 1 to 15 and must
     * match the casts in the constructor.
     */
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.change_tariff_configurator_toolbar, 1);
        VIEWS_WITH_IDS.put(R.id.change_tariff_select_target_is_flex, 2);
        VIEWS_WITH_IDS.put(R.id.product_background, 3);
        VIEWS_WITH_IDS.put(R.id.change_tariff_configurator_product_headline, 4);
        VIEWS_WITH_IDS.put(R.id.change_tariff_configurator_product_bullets, 5);
        VIEWS_WITH_IDS.put(R.id.change_tariff_configurator_product_pib, 6);
        VIEWS_WITH_IDS.put(R.id.content_container, 7);
        VIEWS_WITH_IDS.put(R.id.change_tariff_configurator_product_promotion_hint, 8);
        VIEWS_WITH_IDS.put(R.id.change_tariff_configurator_product_promotion, 9);
        VIEWS_WITH_IDS.put(R.id.change_tariff_configurator_product_promotion_divider, 10);
        VIEWS_WITH_IDS.put(R.id.change_tariff_option_configurator_title, 11);
        VIEWS_WITH_IDS.put(R.id.change_tariff_option_configurator_subtitle, 12);
        VIEWS_WITH_IDS.put(R.id.change_tariff_configurator_option_list, 13);
        VIEWS_WITH_IDS.put(R.id.change_tariff_configurator_error, 14);
        VIEWS_WITH_IDS.put(R.id.nextButton, 15);
    }

    public final Toolbar changeTariffConfiguratorToolbar;
    public final TabLayout changeTariffSelectTargetIsFlex;
    public final LinearLayout productBackground;
    public final TextView changeTariffConfiguratorProductHeadline;
    public final LinearLayout changeTariffConfiguratorProductBullets;
    public final TextView changeTariffConfiguratorProductPib;
    public final LinearLayout contentContainer;
    public final TextView changeTariffConfiguratorProductPromotionHint;
    public final LinearLayout changeTariffConfiguratorProductPromotion;
    public final View changeTariffConfiguratorProductPromotionDivider;
    public final TextView changeTariffOptionConfiguratorTitle;
    public final TextView changeTariffOptionConfiguratorSubtitle;
    public final LinearLayout changeTariffConfiguratorOptionList;
    public final TextView changeTariffConfiguratorError;
    public final Button nextButton;
    public final ChangeTariffPriceBinding changeTariffProductPrice;

    @Nullable
    private ChangeTariffConfiguratorViewModel viewModel;

    public ChangeTariffConfiguratorBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        // 16 is the array size: slot 0 for the root plus the fifteen mapped ids. Adding a view
        // needs a new id entry, a larger count and a new cast.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, null, VIEWS_WITH_IDS));
    }

    private ChangeTariffConfiguratorBinding(@Nullable DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        // Each cast must match the view type in the layout; a mismatch throws ClassCastException
        // while the binding is built.
        this.changeTariffConfiguratorToolbar = (Toolbar) bindings[1];
        this.changeTariffSelectTargetIsFlex = (TabLayout) bindings[2];
        this.productBackground = (LinearLayout) bindings[3];
        this.changeTariffConfiguratorProductHeadline = (TextView) bindings[4];
        this.changeTariffConfiguratorProductBullets = (LinearLayout) bindings[5];
        this.changeTariffConfiguratorProductPib = (TextView) bindings[6];
        this.contentContainer = (LinearLayout) bindings[7];
        this.changeTariffConfiguratorProductPromotionHint = (TextView) bindings[8];
        this.changeTariffConfiguratorProductPromotion = (LinearLayout) bindings[9];
        this.changeTariffConfiguratorProductPromotionDivider = (View) bindings[10];
        this.changeTariffOptionConfiguratorTitle = (TextView) bindings[11];
        this.changeTariffOptionConfiguratorSubtitle = (TextView) bindings[12];
        this.changeTariffConfiguratorOptionList = (LinearLayout) bindings[13];
        this.changeTariffConfiguratorError = (TextView) bindings[14];
        this.nextButton = (Button) bindings[15];
        ((LinearLayout) bindings[0]).setTag(null);
        setRootTag(root);
        // The price row id is not in the id table. Its view is found here by findViewById, and the
        // nested binding maps that view's children with its own table. The layout must therefore
        // contain a view with this id. The nested binding shares the same binding component.
        this.changeTariffProductPrice = new ChangeTariffPriceBinding(bindingComponent, root.findViewById(R.id.change_tariff_product_price));
        invalidateAll();
    }

    @Nullable
    public ChangeTariffConfiguratorViewModel getViewModel() {
        return viewModel;
    }

    /**
     * Stores the model, which may be null, before variableChanged runs, so whatever that call
     * triggers sees the new value.
     */
    public void setViewModel(@Nullable ChangeTariffConfiguratorViewModel viewModel) {
        this.viewModel = viewModel;
        variableChanged();
    }

    @Override
    protected void bindAll() {
        // The screen sets its views itself.
    }
}
