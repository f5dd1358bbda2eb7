/*
 * Shows a prepaid balance card from three LiveData values of a PrepaidBalanceViewModel: whether
 * the card shows, the balance response, and whether the error shows. Changes to these values and
 * to the view model set bits in dirtyFlags and request a rebind. However, executeBindings only
 * clears the mask and then rebinds all three parts every time. The amount is formatted with German
 * number rules and the check time with a fixed German date pattern, and both are placed into
 * string resources.
 */
package de.talvovio.meincongstar.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import de.talvovio.meincongstar.features.prepaidbalance.PrepaidBalanceViewModel;
import de.talvovio.meincongstar.features.prepaidbalance.mars.PrepaidBalanceResponse;
import de.talvovio.penny.R;

import java.util.Locale;

import org.threeten.bp.format.DateTimeFormatter;

/**
 * Binds the prepaid balance card of the older overview (prepaid_balance) to the
 * {@link PrepaidBalanceViewModel}: shown for prepaid contracts only, the credit and when it was
 * read, or that it could not be read.
 */
public class PrepaidBalanceBinding extends ViewDataBinding {

    private static final int FIELD_CONTENT = 0;
    private static final int FIELD_BALANCE = 1;
    private static final int FIELD_ERROR = 2;
    /**
     * Only setViewModel uses this bit, to mark the binding dirty; executeBindings never tests it.
     */
    private static final long FLAG_VIEW_MODEL = 1L << 3;

    /**
     * Gives a two-digit day and month, a four-digit year and a 24-hour clock, with dots between
     * the date parts.
     */
    private static final DateTimeFormatter CHECKED = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm", Locale.GERMANY);

    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.prepaid_balance_amount, 1);
        VIEWS_WITH_IDS.put(R.id.prepaid_balance_last_checked, 2);
        VIEWS_WITH_IDS.put(R.id.prepaid_balance_error, 3);
    }

    public final LinearLayout prepaidBalance;
    public final TextView prepaidBalanceAmount;
    public final TextView prepaidBalanceLastChecked;
    public final TextView prepaidBalanceError;

    @Nullable
    private PrepaidBalanceViewModel viewModel;
    /**
     * Starts with all bits set, so hasPendingBindings reports true until the first pass.
     */
    private long dirtyFlags = -1L;

    public PrepaidBalanceBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, VIEWS_WITH_IDS));
    }

    private PrepaidBalanceBinding(@Nullable DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 3);
        this.prepaidBalance = (LinearLayout) bindings[0];
        this.prepaidBalanceAmount = (TextView) bindings[1];
        this.prepaidBalanceLastChecked = (TextView) bindings[2];
        this.prepaidBalanceError = (TextView) bindings[3];
        prepaidBalance.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Nullable
    public PrepaidBalanceViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(@Nullable PrepaidBalanceViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= FLAG_VIEW_MODEL;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = -1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        synchronized (this) {
            dirtyFlags |= 1L << localFieldId;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Every part is rebound whichever bit was set, so the mask only serves
            // hasPendingBindings.
            dirtyFlags = 0;
        }
        PrepaidBalanceViewModel model = viewModel;
        LiveData<Boolean> content = model != null ? model.getShowContent() : null;
        updateLiveDataRegistration(FIELD_CONTENT, content);
        // The card shows only when the content flag is true; a null flag or no view model hides
        // it.
        prepaidBalance.setVisibility(content != null && Boolean.TRUE.equals(content.getValue()) ? View.VISIBLE : View.GONE);

        LiveData<PrepaidBalanceResponse> balance = model != null ? model.getPrepaidBalance() : null;
        updateLiveDataRegistration(FIELD_BALANCE, balance);
        PrepaidBalanceResponse response = balance != null ? balance.getValue() : null;
        // With no response, the amount and date views are hidden. Their old text is left in place
        // but cannot be seen.
        prepaidBalanceAmount.setVisibility(response != null ? View.VISIBLE : View.GONE);
        prepaidBalanceLastChecked.setVisibility(response != null && response.getLastCheckedDate() != null ? View.VISIBLE : View.GONE);
        if (response != null) {
            // Locale.GERMANY gives a decimal comma: a balance of 12.5 becomes "12,50" before it is
            // placed into the string resource.
            prepaidBalanceAmount.setText(getRoot().getContext().getString(R.string.prepaid_balance_amount, String.format(Locale.GERMANY, "%.2f", response.getBalance())));
            // The date text is set only when a date is present. Otherwise the view keeps its old
            // text and is hidden by the visibility line above.
            if (response.getLastCheckedDate() != null) {
                prepaidBalanceLastChecked.setText(getRoot().getContext().getString(R.string.prepaid_balance_last_checked, CHECKED.format(response.getLastCheckedDate())));
            }
        }

        LiveData<Boolean> error = model != null ? model.getShowError() : null;
        updateLiveDataRegistration(FIELD_ERROR, error);
        // The error shows independently of the card's own visibility and of whether a response
        // exists.
        prepaidBalanceError.setVisibility(error != null && Boolean.TRUE.equals(error.getValue()) ? View.VISIBLE : View.GONE);
    }
}
