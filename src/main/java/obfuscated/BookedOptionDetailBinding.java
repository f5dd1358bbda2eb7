/*
 * Binds the booked option details by pulling seven state flows from the view model, one per
 * observed index from 0 to 6, and writing all views in a single pass. The constructor maps the
 * layout's views, wires the cancel click and schedules the first pass. Setting a view model, or
 * any change of an observed flow, sets one shared dirty flag, and the next executeBindings clears
 * it and rebinds every view. With no view model, every flow is null, so texts are cleared, dated
 * rows are hidden and the cancel button is disabled.
 */
package obfuscated;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.compose.ui.platform.ComposeView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewDataBindingKtx;

import de.talvovio.meincongstar.features.options.BookedOptionDetailViewModel;
import de.talvovio.penny.R;

import kotlinx.coroutines.flow.StateFlow;

/**
 * The views of the current app's booked option details (booked_option_detail) bound to the
 * {@link BookedOptionDetailViewModel}: name, state, dates and info text of the booking, and the
 * cancel button, which asks for a confirmation and is enabled only while the option may be
 * cancelled. Any change of an observed value rebinds all views.
 */
public class BookedOptionDetailBinding extends ViewDataBinding {

    /**
     * Maps each view id to its slot in the array that mapBindings fills; slot 0 is the root, so 12
     * slots cover the root and these 11 views.
     */
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.booked_option_detail_view_toolbar, 1);
        VIEWS_WITH_IDS.put(R.id.booked_option_detail_name, 2);
        VIEWS_WITH_IDS.put(R.id.booked_option_detail_status_icon, 3);
        VIEWS_WITH_IDS.put(R.id.booked_option_detail_status_text, 4);
        VIEWS_WITH_IDS.put(R.id.booked_option_detail_booked_since_label, 5);
        VIEWS_WITH_IDS.put(R.id.booked_option_detail_booked_since, 6);
        VIEWS_WITH_IDS.put(R.id.booked_option_detail_earliest_change_label, 7);
        VIEWS_WITH_IDS.put(R.id.booked_option_detail_earliest_change, 8);
        VIEWS_WITH_IDS.put(R.id.booked_option_detail_info_text, 9);
        VIEWS_WITH_IDS.put(R.id.booked_option_detail_cancel, 10);
        VIEWS_WITH_IDS.put(R.id.composeErrorView, 11);
    }

    public final Toolbar bookedOptionDetailViewToolbar;
    public final TextView bookedOptionDetailName;
    public final ImageView bookedOptionDetailStatusIcon;
    public final TextView bookedOptionDetailStatusText;
    public final TextView bookedOptionDetailBookedSinceLabel;
    public final TextView bookedOptionDetailBookedSince;
    public final TextView bookedOptionDetailEarliestChangeLabel;
    public final TextView bookedOptionDetailEarliestChange;
    public final TextView bookedOptionDetailInfoText;
    public final Button bookedOptionDetailCancel;
    public final ComposeView composeErrorView;

    @Nullable
    protected BookedOptionDetailViewModel viewModel;
    /**
     * True until a binding pass has run; it covers all views at once, since there is no per-field
     * tracking.
     */
    private boolean dirty = true;

    public BookedOptionDetailBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, null, VIEWS_WITH_IDS));
    }

    private BookedOptionDetailBinding(@Nullable DataBindingComponent bindingComponent, View root, Object[] views) {
        // The 7 is the number of observed indices that executeBindings registers, 0 through 6.
        super(bindingComponent, root, 7);
        this.bookedOptionDetailViewToolbar = (Toolbar) views[1];
        this.bookedOptionDetailName = (TextView) views[2];
        this.bookedOptionDetailStatusIcon = (ImageView) views[3];
        this.bookedOptionDetailStatusText = (TextView) views[4];
        this.bookedOptionDetailBookedSinceLabel = (TextView) views[5];
        this.bookedOptionDetailBookedSince = (TextView) views[6];
        this.bookedOptionDetailEarliestChangeLabel = (TextView) views[7];
        this.bookedOptionDetailEarliestChange = (TextView) views[8];
        this.bookedOptionDetailInfoText = (TextView) views[9];
        this.bookedOptionDetailCancel = (Button) views[10];
        this.composeErrorView = (ComposeView) views[11];
        // Clears the root's tag before setRootTag stores this binding on it.
        root.setTag(null);
        setRootTag(root);
        bookedOptionDetailCancel.setOnClickListener(view -> {
            // A click before a view model is set does nothing.
            if (viewModel != null) viewModel.onCancelClicked();
        });
        // Marks the binding dirty so the first pass writes every view.
        invalidateAll();
    }

    public static BookedOptionDetailBinding inflate(LayoutInflater inflater) {
        return new BookedOptionDetailBinding(null, inflater.inflate(R.layout.booked_option_detail, null, false));
    }

    @Nullable
    public BookedOptionDetailViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(@Nullable BookedOptionDetailViewModel viewModel) {
        this.viewModel = viewModel;
        // A new model means new flows, so the full pass re-registers all seven indices against
        // them.
        invalidateAll();
    }

    /** Registers flow under index, so its changes rebind, and returns its value. */
    private Object observe(int index, @Nullable StateFlow<?> flow) {
        ViewDataBindingKtx.updateStateFlowRegistration(this, index, flow);
        // A null flow, as when there is no model, gives a null value.
        return flow != null ? flow.getValue() : null;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Cleared before reading, under the lock, so a flow change during the pass sets it
            // again and causes another pass instead of being lost.
            dirty = false;
        }
        BookedOptionDetailViewModel model = viewModel;
        bookedOptionDetailName.setText((String) observe(0, model != null ? model.getOptionName() : null));
        Integer icon = (Integer) observe(1, model != null ? model.getStatusIcon() : null);
        // Null or 0 leaves the image view with whatever it showed before.
        if (icon != null && icon != 0) {
            bookedOptionDetailStatusIcon.setImageResource(icon);
        }
        bookedOptionDetailStatusText.setText((String) observe(2, model != null ? model.getStatusText() : null));
        String bookedSince = (String) observe(3, model != null ? model.getFormattedBookedSinceDate() : null);
        bookedOptionDetailBookedSince.setText(bookedSince);
        // A null date hides both the label and the value, so no empty row is left.
        bookedOptionDetailBookedSinceLabel.setVisibility(bookedSince != null ? View.VISIBLE : View.GONE);
        bookedOptionDetailBookedSince.setVisibility(bookedSince != null ? View.VISIBLE : View.GONE);
        String earliestChange = (String) observe(4, model != null ? model.getFormattedEarliestChangeDate() : null);
        bookedOptionDetailEarliestChange.setText(earliestChange);
        bookedOptionDetailEarliestChangeLabel.setVisibility(earliestChange != null ? View.VISIBLE : View.GONE);
        bookedOptionDetailEarliestChange.setVisibility(earliestChange != null ? View.VISIBLE : View.GONE);
        String info = (String) observe(5, model != null ? model.getInfoText() : null);
        // The info text is HTML and is rendered in compact mode; null clears the view.
        bookedOptionDetailInfoText.setText(info != null ? android.text.Html.fromHtml(info, android.text.Html.FROM_HTML_MODE_COMPACT) : null);
        // Only an exact true enables the button, so null or a missing model leaves it disabled.
        bookedOptionDetailCancel.setEnabled(Boolean.TRUE.equals(observe(6, model != null ? model.getEnableCancelButton() : null)));
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        synchronized (this) {
            dirty = true;
        }
        // Returning true tells the framework to schedule a rebind.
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
        // No variable is accepted by id; the model can only be set through setViewModel.
        return false;
    }
}
