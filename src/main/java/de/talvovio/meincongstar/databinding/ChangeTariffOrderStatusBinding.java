/*
 * Maps the five views of the order status screen of a tariff change to public fields so that the
 * screen can fill them. mapBindings fills an array from the id table and the constructor casts
 * each slot to its field type. bindAll binds nothing, and there is no variable to set.
 */
package de.talvovio.meincongstar.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;

import de.talvovio.penny.R;

/**
 * The views of the state of an ordered tariff change (change_tariff_order_status); the screen
 * fills them.
 */
public class ChangeTariffOrderStatusBinding extends LegacyViewDataBinding {

    /**
     * Slot 0 is left for the root layout; the mapped ids take slots 1 to 5 and must match the
     * casts below.
     */
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.change_tariff_order_status_toolbar, 1);
        VIEWS_WITH_IDS.put(R.id.change_tariff_order_status, 2);
        VIEWS_WITH_IDS.put(R.id.change_tariff_order_status_headline, 3);
        VIEWS_WITH_IDS.put(R.id.change_tariff_order_status_product, 4);
        VIEWS_WITH_IDS.put(R.id.change_tariff_order_status_bullets, 5);
    }

    public final Toolbar changeTariffOrderStatusToolbar;
    public final LinearLayout changeTariffOrderStatus;
    public final TextView changeTariffOrderStatusHeadline;
    public final TextView changeTariffOrderStatusProduct;
    public final LinearLayout changeTariffOrderStatusBullets;


    public ChangeTariffOrderStatusBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        // 6 is the array size: the root plus five mapped views. It must grow with the id table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, VIEWS_WITH_IDS));
    }

    private ChangeTariffOrderStatusBinding(@Nullable DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        // Each cast must match the view type in the layout, or construction throws
        // ClassCastException.
        this.changeTariffOrderStatusToolbar = (Toolbar) bindings[1];
        this.changeTariffOrderStatus = (LinearLayout) bindings[2];
        this.changeTariffOrderStatusHeadline = (TextView) bindings[3];
        this.changeTariffOrderStatusProduct = (TextView) bindings[4];
        this.changeTariffOrderStatusBullets = (LinearLayout) bindings[5];
        ((LinearLayout) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void bindAll() {
        // The screen sets its views itself.
    }
}
