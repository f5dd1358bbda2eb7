/*
 * Maps the total price label and text of a postpaid mixer order to public fields; bindAll binds
 * nothing and no variable is held.
 */
package de.talvovio.meincongstar.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import de.talvovio.penny.R;

/**
 * The views of the total price of a postpaid mixer order
 * (confirm_order_post_paid_mixer_total_price_container); its view sets the texts.
 */
public class ConfirmOrderPostPaidMixerTotalPriceContainerBinding extends LegacyViewDataBinding {

    /**
     * Slot 0 is the root; the two text views take slots 1 and 2.
     */
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.total_price_label, 1);
        VIEWS_WITH_IDS.put(R.id.total_price_text, 2);
    }

    public final TextView totalPriceLabel;
    public final TextView totalPriceText;

    public ConfirmOrderPostPaidMixerTotalPriceContainerBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        // 3 is the array size: the root plus two mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, VIEWS_WITH_IDS));
    }

    private ConfirmOrderPostPaidMixerTotalPriceContainerBinding(@Nullable DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.totalPriceLabel = (TextView) bindings[1];
        this.totalPriceText = (TextView) bindings[2];
        ((LinearLayout) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    protected void bindAll() {
        // The view sets both texts itself.
    }
}
