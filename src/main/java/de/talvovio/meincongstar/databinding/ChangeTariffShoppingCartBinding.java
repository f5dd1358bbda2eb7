/*
 * Gathers the thirteen views of the tariff-change shopping cart into public fields. They run from
 * the toolbar through the product name, legal points, promotions and options to the total price,
 * the start date hint, the more-information text and the submit button. mapBindings puts each view
 * found through the id table into its slot, and the private constructor casts it. bindAll binds
 * nothing and the class holds no variable, so the screen that owns the binding supplies all
 * content and click handling.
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

import de.talvovio.meincongstar.shared.ui.customviews.CheckMarkListView;
import de.talvovio.penny.R;

/**
 * The views of the shopping cart of a tariff change (change_tariff_shopping_cart); the screen
 * fills them from the chosen product and options.
 */
public class ChangeTariffShoppingCartBinding extends LegacyViewDataBinding {

    /**
     * Slots 1 to 13 follow the field order below; slot 0 stays for the root LinearLayout.
     */
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.change_tariff_shopping_cart_toolbar, 1);
        VIEWS_WITH_IDS.put(R.id.change_tariff_shopping_cart_product_info, 2);
        VIEWS_WITH_IDS.put(R.id.change_tariff_shopping_cart_product_name, 3);
        VIEWS_WITH_IDS.put(R.id.change_tariff_shopping_cart_legal_usps, 4);
        VIEWS_WITH_IDS.put(R.id.change_tariff_shopping_cart_product_promotions_hint, 5);
        VIEWS_WITH_IDS.put(R.id.change_tariff_shopping_cart_product_promotions, 6);
        // Despite its configurator prefix, this id is looked up in this layout and lands in slot
        // 7, the promotions divider.
        VIEWS_WITH_IDS.put(R.id.change_tariff_configurator_options_promotions_divider, 7);
        VIEWS_WITH_IDS.put(R.id.change_tariff_shopping_cart_option_headline, 8);
        VIEWS_WITH_IDS.put(R.id.change_tariff_shopping_cart_options, 9);
        VIEWS_WITH_IDS.put(R.id.change_tariff_shopping_cart_total_price, 10);
        VIEWS_WITH_IDS.put(R.id.change_tariff_shopping_cart_start_date_hint, 11);
        VIEWS_WITH_IDS.put(R.id.change_tariff_shopping_cart_more_information, 12);
        VIEWS_WITH_IDS.put(R.id.change_tariff_shopping_cart_submit, 13);
    }

    public final Toolbar changeTariffShoppingCartToolbar;
    public final TextView changeTariffShoppingCartProductInfo;
    public final TextView changeTariffShoppingCartProductName;
    /**
     * A custom CheckMarkListView; the cast in the constructor must match its type in the layout.
     */
    public final CheckMarkListView changeTariffShoppingCartLegalUsps;
    public final TextView changeTariffShoppingCartProductPromotionsHint;
    public final LinearLayout changeTariffShoppingCartProductPromotions;
    public final View changeTariffConfiguratorOptionsPromotionsDivider;
    public final TextView changeTariffShoppingCartOptionHeadline;
    public final LinearLayout changeTariffShoppingCartOptions;
    /**
     * The total price is held as a LinearLayout container, not as a TextView.
     */
    public final LinearLayout changeTariffShoppingCartTotalPrice;
    public final TextView changeTariffShoppingCartStartDateHint;
    public final TextView changeTariffShoppingCartMoreInformation;
    public final Button changeTariffShoppingCartSubmit;


    public ChangeTariffShoppingCartBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        // 14 is the array size: the root plus thirteen mapped views. It must grow with the id
        // table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, null, VIEWS_WITH_IDS));
    }

    private ChangeTariffShoppingCartBinding(@Nullable DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        // Each cast must match the view type in the layout, or construction throws
        // ClassCastException.
        this.changeTariffShoppingCartToolbar = (Toolbar) bindings[1];
        this.changeTariffShoppingCartProductInfo = (TextView) bindings[2];
        this.changeTariffShoppingCartProductName = (TextView) bindings[3];
        this.changeTariffShoppingCartLegalUsps = (CheckMarkListView) bindings[4];
        this.changeTariffShoppingCartProductPromotionsHint = (TextView) bindings[5];
        this.changeTariffShoppingCartProductPromotions = (LinearLayout) bindings[6];
        this.changeTariffConfiguratorOptionsPromotionsDivider = (View) bindings[7];
        this.changeTariffShoppingCartOptionHeadline = (TextView) bindings[8];
        this.changeTariffShoppingCartOptions = (LinearLayout) bindings[9];
        this.changeTariffShoppingCartTotalPrice = (LinearLayout) bindings[10];
        this.changeTariffShoppingCartStartDateHint = (TextView) bindings[11];
        this.changeTariffShoppingCartMoreInformation = (TextView) bindings[12];
        this.changeTariffShoppingCartSubmit = (Button) bindings[13];
        ((LinearLayout) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void bindAll() {
        // The screen sets its views itself.
    }
}
