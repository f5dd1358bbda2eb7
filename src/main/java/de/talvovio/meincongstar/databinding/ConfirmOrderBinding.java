/*
 * Binds the order confirmation screen to a ConfirmOrderViewModel and routes its controls back to
 * the model and the activity. The constructor installs the listeners once: the two switches write
 * their state into the model's terms and privacy values, and the two links call the activity. The
 * submit button calls submit. Each listener reads its field at event time and does nothing while
 * that field is null. bindAll fills the views from the model and watches three values: the two
 * consent error flags and the processing flag. While processing is true, the submit button is
 * disabled.
 */
package de.talvovio.meincongstar.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;

import de.talvovio.meincongstar.features.options.checkout.ConfirmOrderActivity;
import de.talvovio.meincongstar.features.options.checkout.ConfirmOrderPriceContainerImpl;
import de.talvovio.meincongstar.features.options.checkout.ConfirmOrderViewModel;
import de.talvovio.penny.R;

/**
 * Binds the order confirmation (confirm_order) to the {@link ConfirmOrderViewModel}: the title,
 * the total of a postpaid mixer, the hints on replaced options and on the prepaid account, the two
 * consents (both switches write into the view model, which marks a missing one after a try), the
 * links to the terms and the withdrawal policy of the {@link ConfirmOrderActivity} and the order
 * button, disabled while the order runs.
 */
public class ConfirmOrderBinding extends LegacyViewDataBinding {

    /**
     * Slot 0 is the root LinearLayout; the mapped views take slots 1 to 13.
     */
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.toolbar, 1);
        VIEWS_WITH_IDS.put(R.id.entriesContainer, 2);
        VIEWS_WITH_IDS.put(R.id.confirm_order_total_price, 3);
        VIEWS_WITH_IDS.put(R.id.confirm_order_option_change_info, 4);
        VIEWS_WITH_IDS.put(R.id.confirm_order_account_info, 5);
        VIEWS_WITH_IDS.put(R.id.termsSwitch, 6);
        VIEWS_WITH_IDS.put(R.id.confirm_order_terms_link, 7);
        VIEWS_WITH_IDS.put(R.id.confirm_order_terms_error, 8);
        VIEWS_WITH_IDS.put(R.id.withdrawalSwitch, 9);
        VIEWS_WITH_IDS.put(R.id.confirm_order_withdrawal_link, 10);
        VIEWS_WITH_IDS.put(R.id.confirm_order_withdrawal_error, 11);
        VIEWS_WITH_IDS.put(R.id.confirm_order_processing, 12);
        VIEWS_WITH_IDS.put(R.id.confirm_order_submit, 13);
    }

    public final Toolbar toolbar;
    public final LinearLayout entriesContainer;
    /**
     * A custom ConfirmOrderPriceContainerImpl view; bindAll hands it the total through
     * setTotalPrice.
     */
    public final ConfirmOrderPriceContainerImpl confirmOrderTotalPrice;
    public final TextView confirmOrderOptionChangeInfo;
    public final TextView confirmOrderAccountInfo;
    public final SwitchCompat termsSwitch;
    public final TextView confirmOrderTermsLink;
    public final TextView confirmOrderTermsError;
    public final SwitchCompat withdrawalSwitch;
    public final TextView confirmOrderWithdrawalLink;
    public final TextView confirmOrderWithdrawalError;
    public final ProgressBar confirmOrderProcessing;
    public final Button confirmOrderSubmit;

    @Nullable
    private ConfirmOrderActivity activity;
    @Nullable
    private ConfirmOrderViewModel viewModel;

    public ConfirmOrderBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        // 14 is the array size: the root plus thirteen mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, null, VIEWS_WITH_IDS));
    }

    private ConfirmOrderBinding(@Nullable DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 3 matches observe slots 0 to 2 in bindAll.
        super(bindingComponent, root, 3);
        this.toolbar = (Toolbar) bindings[1];
        this.entriesContainer = (LinearLayout) bindings[2];
        this.confirmOrderTotalPrice = (ConfirmOrderPriceContainerImpl) bindings[3];
        this.confirmOrderOptionChangeInfo = (TextView) bindings[4];
        this.confirmOrderAccountInfo = (TextView) bindings[5];
        this.termsSwitch = (SwitchCompat) bindings[6];
        this.confirmOrderTermsLink = (TextView) bindings[7];
        this.confirmOrderTermsError = (TextView) bindings[8];
        this.withdrawalSwitch = (SwitchCompat) bindings[9];
        this.confirmOrderWithdrawalLink = (TextView) bindings[10];
        this.confirmOrderWithdrawalError = (TextView) bindings[11];
        this.confirmOrderProcessing = (ProgressBar) bindings[12];
        this.confirmOrderSubmit = (Button) bindings[13];
        ((LinearLayout) bindings[0]).setTag(null);
        setRootTag(root);
        termsSwitch.setOnCheckedChangeListener((button, checked) -> {
            // Each toggle writes the new checked state into the model's terms value. The
            // withdrawal switch below writes into the privacy value in the same way, so the switch
            // names and the model names differ.
            if (viewModel != null) viewModel.getTermsAccepted().setValue(checked);
        });
        withdrawalSwitch.setOnCheckedChangeListener((button, checked) -> {
            if (viewModel != null) viewModel.getPrivacyAccepted().setValue(checked);
        });
        confirmOrderTermsLink.setOnClickListener(view -> {
            // Both links go through the activity, not the view model, so setActivity must be
            // called for them to respond.
            if (activity != null) activity.openAgbUrl();
        });
        confirmOrderWithdrawalLink.setOnClickListener(view -> {
            if (activity != null) activity.openWithdrawalUrl();
        });
        confirmOrderSubmit.setOnClickListener(view -> {
            // Submitting is left to the view model. bindAll disables this button while processing
            // is true, so taps during a running order are not delivered.
            if (viewModel != null) viewModel.submit();
        });
        invalidateAll();
    }

    @Nullable
    public ConfirmOrderActivity getActivity() {
        return activity;
    }

    public void setActivity(@Nullable ConfirmOrderActivity activity) {
        this.activity = activity;
        variableChanged();
    }

    @Nullable
    public ConfirmOrderViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(@Nullable ConfirmOrderViewModel viewModel) {
        this.viewModel = viewModel;
        variableChanged();
    }

    @Override
    protected void bindAll() {
        ConfirmOrderViewModel model = viewModel;
        // Without a model nothing is bound, and the views keep their current state.
        if (model == null) {
            return;
        }
        toolbar.setTitle(model.getTitle());
        // The total price view is shown only for a postpaid mixer, and only then does it receive a
        // value.
        bindVisible(confirmOrderTotalPrice, model.isPostPaidMixer());
        if (model.isPostPaidMixer()) {
            confirmOrderTotalPrice.setTotalPrice(model.getTotalPrice());
        }
        bindText(confirmOrderOptionChangeInfo, model.getOptionChangeText());
        bindVisible(confirmOrderOptionChangeInfo, model.getHasOptionChanges());
        // The account hint text is set on every bind, but the view is made visible only for
        // prepaid.
        confirmOrderAccountInfo.setText(model.getAccountInfoResId());
        bindVisible(confirmOrderAccountInfo, model.isPrePaid());
        // Each error view's visibility follows its watched consent flag from the model.
        bindVisible(confirmOrderTermsError, observe(0, model.getTermsConsentEnabled()));
        bindVisible(confirmOrderWithdrawalError, observe(1, model.getPrivacyConsentEnabled()));
        // Boolean.TRUE.equals turns a null or unset value into false, so the submit button stays
        // enabled until processing is actually true.
        boolean processing = Boolean.TRUE.equals(observe(2, model.getProcessing()));
        bindVisible(confirmOrderProcessing, processing);
        confirmOrderSubmit.setEnabled(!processing);
    }
}
