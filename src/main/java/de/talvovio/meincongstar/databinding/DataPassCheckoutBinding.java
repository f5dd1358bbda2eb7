/*
 * Binds the data-pass checkout screen to a DataPassCheckoutViewModel and a
 * DataPassCheckoutActivity. Both setters store their value and call variableChanged. bindAll
 * writes the title, the price split into euros and cents, and the currency, then rebuilds the
 * bullet list from scratch. Loading is the only observed value, held in slot 0 as the 1 passed to
 * super allows. The booking button needs both the model and the activity before a click does
 * anything.
 */
package de.talvovio.meincongstar.databinding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;

import de.talvovio.meincongstar.features.bookdatapasses.DataPassCheckoutActivity;
import de.talvovio.meincongstar.features.bookdatapasses.DataPassCheckoutViewModel;
import de.talvovio.penny.R;

/**
 * Binds the checkout of a data pass (datapass_checkout) to the {@link DataPassCheckoutViewModel}:
 * name, price in euros and cents, the pass's bullet points and the booking button, which books
 * the pass for the {@link DataPassCheckoutActivity}.
 */
public class DataPassCheckoutBinding extends LegacyViewDataBinding {

    /**
     * Slots 1 to 8; slot 0 is the root LinearLayout, so mapBindings is asked for 9.
     */
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.datapass_checkout_toolbar, 1);
        VIEWS_WITH_IDS.put(R.id.datapass_checkout_title, 2);
        VIEWS_WITH_IDS.put(R.id.datapass_checkout_price_euros, 3);
        VIEWS_WITH_IDS.put(R.id.datapass_checkout_price_cents, 4);
        VIEWS_WITH_IDS.put(R.id.datapass_checkout_currency, 5);
        VIEWS_WITH_IDS.put(R.id.datapass_checkout_bullets, 6);
        VIEWS_WITH_IDS.put(R.id.datapass_checkout_loading, 7);
        VIEWS_WITH_IDS.put(R.id.datapass_checkout_book_button, 8);
    }

    public final Toolbar datapassCheckoutToolbar;
    public final TextView datapassCheckoutTitle;
    public final TextView datapassCheckoutPriceEuros;
    public final TextView datapassCheckoutPriceCents;
    public final TextView datapassCheckoutCurrency;
    public final LinearLayout datapassCheckoutBullets;
    public final ProgressBar datapassCheckoutLoading;
    public final Button datapassCheckoutBookButton;

    @Nullable
    private DataPassCheckoutActivity activity;
    @Nullable
    private DataPassCheckoutViewModel viewModel;

    public DataPassCheckoutBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, null, VIEWS_WITH_IDS));
    }

    private DataPassCheckoutBinding(@Nullable DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observed slot, used by observe(0, ...) for the loading state in bindAll.
        super(bindingComponent, root, 1);
        this.datapassCheckoutToolbar = (Toolbar) bindings[1];
        this.datapassCheckoutTitle = (TextView) bindings[2];
        this.datapassCheckoutPriceEuros = (TextView) bindings[3];
        this.datapassCheckoutPriceCents = (TextView) bindings[4];
        this.datapassCheckoutCurrency = (TextView) bindings[5];
        this.datapassCheckoutBullets = (LinearLayout) bindings[6];
        this.datapassCheckoutLoading = (ProgressBar) bindings[7];
        this.datapassCheckoutBookButton = (Button) bindings[8];
        ((LinearLayout) bindings[0]).setTag(null);
        setRootTag(root);
        // The button reads both fields at click time; the activity set last is passed to
        // bookDataPass.
        datapassCheckoutBookButton.setOnClickListener(view -> {
            if (viewModel != null && activity != null) viewModel.bookDataPass(activity);
        });
        invalidateAll();
    }

    @Nullable
    public DataPassCheckoutActivity getActivity() {
        return activity;
    }

    public void setActivity(@Nullable DataPassCheckoutActivity activity) {
        this.activity = activity;
        variableChanged();
    }

    @Nullable
    public DataPassCheckoutViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(@Nullable DataPassCheckoutViewModel viewModel) {
        this.viewModel = viewModel;
        variableChanged();
    }

    @Override
    protected void bindAll() {
        DataPassCheckoutViewModel model = viewModel;
        bindText(datapassCheckoutTitle, model != null ? model.getTitle() : null);
        bindText(datapassCheckoutPriceEuros, model != null ? model.getPriceEuros() : null);
        // The comma is put before the cents, e.g. cents of 99 show as ",99" next to the euro
        // amount; with no model the view gets null.
        bindText(datapassCheckoutPriceCents, model != null ? "," + model.getPriceCents() : null);
        bindText(datapassCheckoutCurrency, model != null ? model.getCurrency() : null);
        // A null model or an unset value counts as not loading, so the spinner is hidden and
        // booking is enabled.
        boolean loading = Boolean.TRUE.equals(observe(0, model != null ? model.getLoading() : null));
        bindVisible(datapassCheckoutLoading, loading);
        datapassCheckoutBookButton.setEnabled(!loading);

        // All bullets are removed first, so repeated bindAll passes never duplicate them; with no
        // model the list stays empty.
        datapassCheckoutBullets.removeAllViews();
        if (model != null) {
            LayoutInflater inflater = LayoutInflater.from(datapassCheckoutBullets.getContext());
            for (DataPassCheckoutViewModel.BulletItemWrapper bullet : model.getBullets()) {
                // Inflated against the container with attachToRoot false, so it gets the
                // container's layout params and is added only once, by addView below; the bullet
                // layout's root must be a TextView for the cast.
                TextView bulletView = (TextView) inflater.inflate(R.layout.datapass_checkout_bullet, datapassCheckoutBullets, false);
                // The shown text is the description of the item that the wrapper holds.
                bulletView.setText(bullet.getBulletItem().getDescription());
                datapassCheckoutBullets.addView(bulletView);
            }
        }
    }
}
