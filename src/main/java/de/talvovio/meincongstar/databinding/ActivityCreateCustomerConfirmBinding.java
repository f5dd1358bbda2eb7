/*
 * Fills the SIM activation's order overview from its view model and sends the screen's three
 * button presses back to it. setViewModel stores the model, routes the model's backend error to
 * the error text through showErrorsAt, and then rebinds. bind observes only the loading value.
 * Everything else is read straight from the model on each bind, so those views change only when
 * bind runs again. Without a model, only the progress and the submit button are updated.
 */
package de.talvovio.meincongstar.databinding;

import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;

import java.util.List;

import de.talvovio.meincongstar.features.activatesim.POSCardProductInfo;
import de.talvovio.meincongstar.features.activatesim.confirm.AddSimCardConfirmViewModel;
import de.talvovio.meincongstar.features.main.mars.MSISDN;
import de.talvovio.meincongstar.shared.ui.customviews.AcceptLegalView;
import de.talvovio.penny.R;

/**
 * Binds the order overview of the SIM activation (create_customer_confirm) to its
 * {@link AddSimCardConfirmViewModel}: the new customer's data (when one is created), the number,
 * the product with its prices, the links to the product sheet and the footnotes, the legal
 * consents, the backend's complaint and the progress while ordering.
 */
public class ActivityCreateCustomerConfirmBinding extends ScreenBinding {

    /**
     * The only observed slot; the 1 given to the super constructor is this count.
     */
    private static final int FIELD_LOADING = 0;

    /**
     * The slot numbers are the indices into views that the constructor reads; the 18 passed to
     * super covers the root at 0 plus these 17 ids.
     */
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.toolbar, 1);
        VIEWS_WITH_IDS.put(R.id.create_customer_confirm_progress, 2);
        VIEWS_WITH_IDS.put(R.id.create_customer_confirm_customer, 3);
        VIEWS_WITH_IDS.put(R.id.create_customer_confirm_name, 4);
        VIEWS_WITH_IDS.put(R.id.create_customer_confirm_address, 5);
        VIEWS_WITH_IDS.put(R.id.create_customer_confirm_password, 6);
        VIEWS_WITH_IDS.put(R.id.create_customer_confirm_msisdn, 7);
        VIEWS_WITH_IDS.put(R.id.create_customer_confirm_product, 8);
        VIEWS_WITH_IDS.put(R.id.create_customer_confirm_price, 9);
        VIEWS_WITH_IDS.put(R.id.create_customer_confirm_promotions, 10);
        VIEWS_WITH_IDS.put(R.id.create_customer_confirm_balance, 11);
        VIEWS_WITH_IDS.put(R.id.create_customer_confirm_checkout, 12);
        VIEWS_WITH_IDS.put(R.id.create_customer_confirm_pib, 13);
        VIEWS_WITH_IDS.put(R.id.create_customer_confirm_footnotes, 14);
        VIEWS_WITH_IDS.put(R.id.accept_legal, 15);
        VIEWS_WITH_IDS.put(R.id.create_customer_confirm_error, 16);
        VIEWS_WITH_IDS.put(R.id.create_customer_confirm_submit, 17);
    }

    public final Toolbar toolbar;
    public final ProgressBar createCustomerConfirmProgress;
    public final LinearLayout createCustomerConfirmCustomer;
    public final TextView createCustomerConfirmName;
    public final TextView createCustomerConfirmAddress;
    public final TextView createCustomerConfirmPassword;
    public final TextView createCustomerConfirmMsisdn;
    public final TextView createCustomerConfirmProduct;
    public final TextView createCustomerConfirmPrice;
    public final TextView createCustomerConfirmPromotions;
    public final TextView createCustomerConfirmBalance;
    public final TextView createCustomerConfirmCheckout;
    public final Button createCustomerConfirmPib;
    public final Button createCustomerConfirmFootnotes;
    public final AcceptLegalView acceptLegal;
    public final TextView createCustomerConfirmError;
    public final Button createCustomerConfirmSubmit;

    @Nullable
    private AddSimCardConfirmViewModel viewModel;

    public ActivityCreateCustomerConfirmBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 18, VIEWS_WITH_IDS, 1);
        toolbar = (Toolbar) views[1];
        createCustomerConfirmProgress = (ProgressBar) views[2];
        createCustomerConfirmCustomer = (LinearLayout) views[3];
        createCustomerConfirmName = (TextView) views[4];
        createCustomerConfirmAddress = (TextView) views[5];
        createCustomerConfirmPassword = (TextView) views[6];
        createCustomerConfirmMsisdn = (TextView) views[7];
        createCustomerConfirmProduct = (TextView) views[8];
        createCustomerConfirmPrice = (TextView) views[9];
        createCustomerConfirmPromotions = (TextView) views[10];
        createCustomerConfirmBalance = (TextView) views[11];
        createCustomerConfirmCheckout = (TextView) views[12];
        createCustomerConfirmPib = (Button) views[13];
        createCustomerConfirmFootnotes = (Button) views[14];
        acceptLegal = (AcceptLegalView) views[15];
        createCustomerConfirmError = (TextView) views[16];
        createCustomerConfirmSubmit = (Button) views[17];
        // Each listener checks viewModel at the moment of the press, so presses before
        // setViewModel, or after the model is cleared, do nothing.
        createCustomerConfirmPib.setOnClickListener(view -> {
            if (viewModel != null) viewModel.showPibLink();
        });
        createCustomerConfirmFootnotes.setOnClickListener(view -> {
            if (viewModel != null) viewModel.showFootnotes();
        });
        createCustomerConfirmSubmit.setOnClickListener(view -> {
            if (viewModel != null) viewModel.submit();
        });
        invalidateAll();
    }

    @Nullable
    public AddSimCardConfirmViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(@Nullable AddSimCardConfirmViewModel viewModel) {
        this.viewModel = viewModel;
        // Error routing is set up only for a non-null model; passing null does not call
        // showErrorsAt.
        if (viewModel != null) {
            // The backend's complaint about the order is shown below the consents.
            showErrorsAt(viewModel.getValidationController(), viewModel.getMarsError(), createCustomerConfirmError);
        }
        rebind();
    }

    @Override
    protected void bind() {
        AddSimCardConfirmViewModel model = viewModel;
        // Boolean.TRUE.equals makes a missing model or value count as not loading, which hides the
        // progress and enables submit.
        boolean loading = Boolean.TRUE.equals(observe(FIELD_LOADING, model != null ? model.getLoading() : null));
        setVisible(createCustomerConfirmProgress, loading);
        // While loading, the disabled button blocks a second press. It is enabled again once
        // loading turns false and bind runs.
        createCustomerConfirmSubmit.setEnabled(!loading);
        // Without a model, the remaining views keep whatever they showed before.
        if (model == null) return;

        // The customer block's visibility follows the model's flag; its texts below are set either
        // way.
        setVisible(createCustomerConfirmCustomer, model.getHasCustomerData());
        setText(createCustomerConfirmName, model.getCustomerName());
        setText(createCustomerConfirmAddress, model.getAddress());
        setText(createCustomerConfirmPassword, model.getMaskedSimNumber());
        MSISDN msisdn = model.getMsisdn();
        // A missing number clears the text instead of calling the formatter.
        setText(createCustomerConfirmMsisdn, msisdn != null ? msisdn.toFormattedPhoneNumberString() : null);

        POSCardProductInfo productInfo = model.getProductInfo();
        setText(createCustomerConfirmProduct, productInfo.getProductName());
        setText(createCustomerConfirmPrice, model.getFormattedChargedPrice());
        // The price also gets a separate spoken form as its content description.
        createCustomerConfirmPrice.setContentDescription(model.getFormattedChargedPriceAlt());
        // Promotions are listed one per line, so two descriptions give two lines; an empty list
        // hides the view.
        setText(createCustomerConfirmPromotions, TextUtils.join("\n", model.getPromotionDescriptions()));
        setVisible(createCustomerConfirmPromotions, !model.getPromotionDescriptions().isEmpty());
        setText(createCustomerConfirmBalance, model.getBalanceText());
        // An empty balance text hides its view.
        setVisible(createCustomerConfirmBalance, !model.getBalanceText().isEmpty());
        List<String> checkoutTexts = productInfo.getCheckoutTexts();
        // Unlike the promotions and the balance, the checkout view's visibility is not changed
        // here.
        setText(createCustomerConfirmCheckout, checkoutTexts != null ? TextUtils.join("\n", checkoutTexts) : null);
        // The product sheet and footnotes buttons appear only when the product has a sheet URL or
        // at least one footnote, so their handlers are offered only when there is something to
        // show.
        setVisible(createCustomerConfirmPib, productInfo.getProductInformationSheetUrl() != null);
        List<?> footnotes = productInfo.getFootnotes();
        setVisible(createCustomerConfirmFootnotes, footnotes != null && !footnotes.isEmpty());
    }
}
