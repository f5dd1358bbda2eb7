package de.talvovio.meincongstar.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import java.math.BigDecimal;

import de.talvovio.meincongstar.features.prepaidbalance.PrepaidBalanceViewModel;
import de.talvovio.meincongstar.features.prepaidbalance.mars.PrepaidBalanceResponse;
import de.talvovio.meincongstar.shared.util.DateFormatter;
import de.talvovio.meincongstar.shared.util.PriceFormatter;
import de.talvovio.penny.R;

/**
 * Binds the prepaid balance of the older overview (prepaid_balance) to the
 * {@link PrepaidBalanceViewModel}: the block shows for a prepaid contract, with the balance and
 * the time it was read, or a note when it could not be loaded.
 */
public class PrepaidBalanceBinding extends ViewDataBinding {

    private static final int FIELD_SHOW_CONTENT = 0;
    private static final int FIELD_BALANCE = 1;
    private static final int FIELD_SHOW_ERROR = 2;
    private static final long FLAG_VIEW_MODEL = 1L << 3;

    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.prepaid_balance_value, 1);
        VIEWS_WITH_IDS.put(R.id.prepaid_balance_last_checked, 2);
        VIEWS_WITH_IDS.put(R.id.prepaid_balance_error, 3);
    }

    public final LinearLayout prepaidBalance;
    public final TextView prepaidBalanceValue;
    public final TextView prepaidBalanceLastChecked;
    public final TextView prepaidBalanceError;

    @Nullable
    private PrepaidBalanceViewModel viewModel;
    private long dirtyFlags = -1L;

    public PrepaidBalanceBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, VIEWS_WITH_IDS));
    }

    private PrepaidBalanceBinding(@Nullable DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 3);
        this.prepaidBalance = (LinearLayout) bindings[0];
        this.prepaidBalanceValue = (TextView) bindings[1];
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
            dirtyFlags = 0;
        }
        PrepaidBalanceViewModel model = viewModel;
        LiveData<Boolean> showContent = model != null ? model.getShowContent() : null;
        LiveData<PrepaidBalanceResponse> balance = model != null ? model.getPrepaidBalance() : null;
        LiveData<Boolean> showError = model != null ? model.getShowError() : null;
        updateLiveDataRegistration(FIELD_SHOW_CONTENT, showContent);
        updateLiveDataRegistration(FIELD_BALANCE, balance);
        updateLiveDataRegistration(FIELD_SHOW_ERROR, showError);

        prepaidBalance.setVisibility(isTrue(showContent) ? View.VISIBLE : View.GONE);
        PrepaidBalanceResponse response = balance != null ? balance.getValue() : null;
        prepaidBalanceValue.setVisibility(response != null ? View.VISIBLE : View.GONE);
        prepaidBalanceLastChecked.setVisibility(response != null && response.getLastCheckedDate() != null ? View.VISIBLE : View.GONE);
        if (response != null) {
            prepaidBalanceValue.setText(PriceFormatter.INSTANCE.formatPrice(BigDecimal.valueOf(response.getBalance())));
            if (response.getLastCheckedDate() != null) {
                prepaidBalanceLastChecked.setText(getRoot().getContext().getString(
                        R.string.prepaid_balance_last_checked, DateFormatter.INSTANCE.format(response.getLastCheckedDate())));
            }
        }
        prepaidBalanceError.setVisibility(response == null && isTrue(showError) ? View.VISIBLE : View.GONE);
    }

    private static boolean isTrue(@Nullable LiveData<Boolean> value) {
        return value != null && Boolean.TRUE.equals(value.getValue());
    }
}
