/*
 * Binds the option checkout layout to its checkout view model. The constructor maps the views,
 * wires the checkboxes and order button back to the model and asks for a first bind.
 * executeBindings fills every view from the model and registers four state flows, the value and
 * error of each legal checkbox. A change in any of them sets dirty and causes a full rebind, as
 * setViewModel does. dirty is read and written under the binding's lock.
 */
package obfuscated;

import android.text.Html;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.compose.ui.platform.ComposeView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewDataBindingKtx;

import de.talvovio.meincongstar.core.ui.customviews.AcceptLegalViewModel;
import de.talvovio.meincongstar.features.options.checkout.OptionOrderCheckoutViewModel;
import de.talvovio.meincongstar.features.options.checkout.OptionOrderEntryViewModel;
import de.talvovio.penny.R;
import de.talvovio.validation.ValidatedStateFlow;

import kotlinx.coroutines.flow.StateFlow;

/**
 * The views of the option checkout (option_order_checkout) bound to the
 * {@link OptionOrderCheckoutViewModel}: the option with its group, info text, features and price,
 * the prepaid note, the two legal checkboxes with their errors and the order button. Any change of
 * an observed value rebinds all views.
 */
public class OptionOrderCheckoutBinding extends ViewDataBinding {

    /**
     * Maps each view id to its slot in the array mapBindings fills; slots 1 to 13 are read in the
     * constructor.
     */
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.confirm_order_toolbar, 1);
        VIEWS_WITH_IDS.put(R.id.option_order_group, 2);
        VIEWS_WITH_IDS.put(R.id.option_order_name, 3);
        VIEWS_WITH_IDS.put(R.id.option_order_info, 4);
        VIEWS_WITH_IDS.put(R.id.option_order_description, 5);
        VIEWS_WITH_IDS.put(R.id.option_order_price, 6);
        VIEWS_WITH_IDS.put(R.id.option_order_account_info, 7);
        VIEWS_WITH_IDS.put(R.id.option_order_accept_terms, 8);
        VIEWS_WITH_IDS.put(R.id.option_order_accept_terms_error, 9);
        VIEWS_WITH_IDS.put(R.id.option_order_accept_withdrawal, 10);
        VIEWS_WITH_IDS.put(R.id.option_order_accept_withdrawal_error, 11);
        VIEWS_WITH_IDS.put(R.id.option_order_submit, 12);
        VIEWS_WITH_IDS.put(R.id.composeErrorView, 13);
    }

    public final Toolbar confirmOrderToolbar;
    public final TextView optionOrderGroup;
    public final TextView optionOrderName;
    public final TextView optionOrderInfo;
    public final TextView optionOrderDescription;
    public final TextView optionOrderPrice;
    public final TextView optionOrderAccountInfo;
    public final CheckBox optionOrderAcceptTerms;
    public final TextView optionOrderAcceptTermsError;
    public final CheckBox optionOrderAcceptWithdrawal;
    public final TextView optionOrderAcceptWithdrawalError;
    public final Button optionOrderSubmit;
    public final ComposeView composeErrorView;

    @Nullable
    protected OptionOrderCheckoutViewModel viewModel;
    private boolean dirty = true;

    public OptionOrderCheckoutBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        // 14 slots: one for each id above plus slot 0, which the constructor never reads.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, null, VIEWS_WITH_IDS));
    }

    private OptionOrderCheckoutBinding(@Nullable DataBindingComponent bindingComponent, View root, Object[] views) {
        // 4 is the number of observed flows: indices 0 and 1 for the terms checkbox, 2 and 3 for
        // the withdrawal checkbox.
        super(bindingComponent, root, 4);
        this.confirmOrderToolbar = (Toolbar) views[1];
        this.optionOrderGroup = (TextView) views[2];
        this.optionOrderName = (TextView) views[3];
        this.optionOrderInfo = (TextView) views[4];
        this.optionOrderDescription = (TextView) views[5];
        this.optionOrderPrice = (TextView) views[6];
        this.optionOrderAccountInfo = (TextView) views[7];
        this.optionOrderAcceptTerms = (CheckBox) views[8];
        this.optionOrderAcceptTermsError = (TextView) views[9];
        this.optionOrderAcceptWithdrawal = (CheckBox) views[10];
        this.optionOrderAcceptWithdrawalError = (TextView) views[11];
        this.optionOrderSubmit = (Button) views[12];
        this.composeErrorView = (ComposeView) views[13];
        root.setTag(null);
        setRootTag(root);
        // The checkboxes write back into the legal fields; the button sends the order.
        optionOrderAcceptTerms.setOnCheckedChangeListener((button, checked) -> {
            if (viewModel != null) viewModel.getLegalViewModel().getAcceptTermsAndPrivacy().update(checked);
        });
        optionOrderAcceptWithdrawal.setOnCheckedChangeListener((button, checked) -> {
            if (viewModel != null) viewModel.getLegalViewModel().getAcceptWithdrawal().update(checked);
        });
        optionOrderSubmit.setOnClickListener(view -> {
            if (viewModel != null) viewModel.performOrder();
        });
        // Marks the binding dirty and requests the first bind.
        invalidateAll();
    }

    public static OptionOrderCheckoutBinding inflate(LayoutInflater inflater) {
        // Inflated without a parent; the caller attaches the root.
        return new OptionOrderCheckoutBinding(null, inflater.inflate(R.layout.option_order_checkout, null, false));
    }

    @Nullable
    public OptionOrderCheckoutViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(@Nullable OptionOrderCheckoutViewModel viewModel) {
        this.viewModel = viewModel;
        // A new model rebinds every view and moves the flow registrations to its fields.
        invalidateAll();
    }

    /** Registers flow under index, so its changes rebind, and returns its value. */
    private Object observe(int index, @Nullable StateFlow<?> flow) {
        // Registering under the same index replaces the earlier flow, so only the current model's
        // fields trigger rebinds.
        ViewDataBindingKtx.updateStateFlowRegistration(this, index, flow);
        return flow != null ? flow.getValue() : null;
    }

    private void bindCheckbox(int index, CheckBox box, TextView error, ValidatedStateFlow<Boolean> field) {
        // A null or missing value counts as unchecked.
        boolean checked = Boolean.TRUE.equals(observe(index, field.getSource()));
        // Set only on a difference, so a rebind after the user's own tap leaves the box alone.
        if (box.isChecked() != checked) box.setChecked(checked);
        // The error flow uses the next index. A null message hides the error view; any text shows
        // it.
        CharSequence message = (CharSequence) observe(index + 1, field.getError());
        error.setText(message);
        error.setVisibility(message != null ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Cleared before binding, so a change that arrives during the bind sets it again and
            // gets its own rebind.
            dirty = false;
        }
        OptionOrderCheckoutViewModel model = viewModel;
        // Without a model the views keep what they already show.
        if (model == null) return;
        OptionOrderEntryViewModel entry = model.getCheckoutEntryViewModel();
        optionOrderGroup.setText(entry.getGroupName());
        optionOrderGroup.setVisibility(entry.getGroupName() != null ? View.VISIBLE : View.GONE);
        optionOrderName.setText(entry.getOptionName());
        optionOrderInfo.setText(entry.getInfoText());
        // Parsed as HTML in compact mode, and only when the entry has a description; otherwise the
        // view is emptied and hidden.
        optionOrderDescription.setText(entry.getHasDescription() ? Html.fromHtml(entry.getDescription(), Html.FROM_HTML_MODE_COMPACT) : null);
        optionOrderDescription.setVisibility(entry.getHasDescription() ? View.VISIBLE : View.GONE);
        PriceViewModel price = entry.getPriceViewModel();
        // Title and formatted price joined, e.g. title "Price" and "4.99" give "Price: 4.99".
        optionOrderPrice.setText(price.getTitle() + ": " + price.getFormattedPrice());
        // Set again on each bind, so a click calls the price model of the latest bind.
        optionOrderPrice.setOnClickListener(view -> price.getOnClick().invoke());
        optionOrderAccountInfo.setText(model.getAccountInfoResId());
        // The account note is shown for prepaid contracts only.
        optionOrderAccountInfo.setVisibility(model.isPrePaid() ? View.VISIBLE : View.GONE);
        AcceptLegalViewModel legal = model.getLegalViewModel();
        // Indices 0 and 2 each take one more index for the error, matching the four flows given to
        // the constructor.
        bindCheckbox(0, optionOrderAcceptTerms, optionOrderAcceptTermsError, legal.getAcceptTermsAndPrivacy());
        bindCheckbox(2, optionOrderAcceptWithdrawal, optionOrderAcceptWithdrawalError, legal.getAcceptWithdrawal());
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        synchronized (this) {
            // The field id is ignored, so any change rebinds all views. Returning true reports
            // that a rebind is needed.
            dirty = true;
        }
        return true;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirty;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirty = true;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No binding variable is handled here; the model is set only through setViewModel.
        return false;
    }
}
