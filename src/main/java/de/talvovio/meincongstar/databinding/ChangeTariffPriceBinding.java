/*
 * Fills one price row from a PriceRowModel: the background, the title, the text colours and a
 * price text built from the model's watched price. setPriceRow stores the model, and bindAll
 * copies its values into the views, returning early while no model is set. formatPrice joins the
 * charged price, an optional duration and an optional struck-through original price into one
 * spannable text.
 */
package de.talvovio.meincongstar.databinding;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import de.talvovio.meincongstar.features.changetariff.ChangeTariffData;
import de.talvovio.meincongstar.features.changetariff.PriceRowModel;
import de.talvovio.penny.R;

/**
 * Binds a price row of the tariff change (change_tariff_price) to its PriceRowModel: the title
 * and the price with its duration, in the model's colours on its background.
 */
public class ChangeTariffPriceBinding extends LegacyViewDataBinding {

    /**
     * Slot 0 is the root ConstraintLayout; the title, the value and the footnote icon take slots 1
     * to 3.
     */
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.change_tariff_price_title, 1);
        VIEWS_WITH_IDS.put(R.id.change_tariff_price_value, 2);
        VIEWS_WITH_IDS.put(R.id.change_tariff_product_footnote, 3);
    }

    public final TextView changeTariffPriceTitle;
    public final TextView changeTariffPriceValue;
    public final ImageView changeTariffProductFootnote;
    /**
     * Kept so that bindAll can colour the row's background and formatPrice can reach the string
     * resources.
     */
    private final View rootView;

    @Nullable
    private PriceRowModel priceRow;

    public ChangeTariffPriceBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, VIEWS_WITH_IDS));
    }

    private ChangeTariffPriceBinding(@Nullable DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 matches the single observe slot, 0, that bindAll uses for the price.
        super(bindingComponent, root, 1);
        this.changeTariffPriceTitle = (TextView) bindings[1];
        this.changeTariffPriceValue = (TextView) bindings[2];
        this.changeTariffProductFootnote = (ImageView) bindings[3];
        ((ConstraintLayout) bindings[0]).setTag(null);
        setRootTag(root);
        this.rootView = root;
        invalidateAll();
    }

    @Nullable
    public PriceRowModel getPriceRow() {
        return priceRow;
    }

    public void setPriceRow(@Nullable PriceRowModel priceRow) {
        this.priceRow = priceRow;
        variableChanged();
    }

    @Override
    protected void bindAll() {
        PriceRowModel row = priceRow;
        // Without a model the views keep whatever they showed before; nothing is cleared.
        if (row == null) {
            return;
        }
        rootView.setBackgroundColor(row.getBackgroundColor());
        changeTariffPriceTitle.setText(row.getTitle());
        changeTariffPriceTitle.setTextColor(row.getTextColor());
        changeTariffPriceValue.setTextColor(row.getPriceColor());
        // The footnote icon is tinted with the text colour, not with the price colour.
        changeTariffProductFootnote.setColorFilter(row.getTextColor());
        ChangeTariffData.Price price = observe(0, row.getPrice());
        // A null price clears the value text, while the colours set above stay in place.
        changeTariffPriceValue.setText(price != null ? formatPrice(price) : null);
    }
    
    /** "11,99 €", then the duration ("/ Monat") and an original price struck through when there is one. */
    private CharSequence formatPrice(ChangeTariffData.Price price) {
        SpannableStringBuilder text = new SpannableStringBuilder(rootView.getResources().getString(
                R.string.change_tariff_price_in_euros, price.getChargedPriceInteger(), price.getChargedPriceFraction()));
        if (price.getDurationLabel() != null) {
            text.append(' ').append(price.getDurationLabel());
        }
        String original = price.getOriginalPriceString();
        // An empty original string counts as none, so no trailing space is added.
        if (original != null && !original.isEmpty()) {
            // start skips the separating space, so only the original price is struck through.
            // Example: "11,99 €" (7 chars) plus " / Monat" gives 15 chars, so start is 16, and
            // appending " 14,99 €" ends the text at 23; the span covers 16 to 23.
            int start = text.length() + 1;
            text.append(' ').append(original);
            // EXCLUSIVE_EXCLUSIVE keeps text that is later inserted at either edge of the span
            // from being struck through.
            text.setSpan(new StrikethroughSpan(), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }
}
