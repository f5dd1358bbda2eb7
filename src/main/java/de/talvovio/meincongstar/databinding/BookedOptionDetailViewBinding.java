/*
 * Shows one booked option's details from a view model's LiveData values and passes taps on the
 * cancel button to that model. Each rebind runs bindAll, which reads eight LiveData values, each
 * under its own slot from 0 to 7, matching the count of 8 given to the superclass. setViewModel
 * stores the model and calls variableChanged, so the next bind uses it; the click handler looks
 * the model up only when tapped.
 */
package de.talvovio.meincongstar.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;

import de.talvovio.meincongstar.features.options.classic.BookedOptionDetailViewModel;
import de.talvovio.penny.R;

/**
 * Binds the details of a booked option (booked_option_detail_view) to the
 * {@link BookedOptionDetailViewModel}: name, state, dates and info text of the booking, and the
 * cancel button, which asks for a confirmation and is enabled only while the option may be
 * cancelled.
 */
public class BookedOptionDetailViewBinding extends LegacyViewDataBinding {

    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.toolbar, 1);
        VIEWS_WITH_IDS.put(R.id.booked_option_detail_name, 2);
        VIEWS_WITH_IDS.put(R.id.booked_option_detail_status_icon, 3);
        VIEWS_WITH_IDS.put(R.id.booked_option_detail_status_text, 4);
        VIEWS_WITH_IDS.put(R.id.booked_option_detail_booked_since_label, 5);
        VIEWS_WITH_IDS.put(R.id.booked_option_detail_booked_since, 6);
        VIEWS_WITH_IDS.put(R.id.booked_option_detail_earliest_change_label, 7);
        VIEWS_WITH_IDS.put(R.id.booked_option_detail_earliest_change, 8);
        VIEWS_WITH_IDS.put(R.id.booked_option_detail_info_text, 9);
        VIEWS_WITH_IDS.put(R.id.booked_option_detail_loading, 10);
        VIEWS_WITH_IDS.put(R.id.booked_option_detail_cancel, 11);
    }

    public final Toolbar toolbar;
    public final TextView bookedOptionDetailName;
    public final ImageView bookedOptionDetailStatusIcon;
    public final TextView bookedOptionDetailStatusText;
    public final TextView bookedOptionDetailBookedSinceLabel;
    public final TextView bookedOptionDetailBookedSince;
    public final TextView bookedOptionDetailEarliestChangeLabel;
    public final TextView bookedOptionDetailEarliestChange;
    public final TextView bookedOptionDetailInfoText;
    public final ProgressBar bookedOptionDetailLoading;
    public final Button bookedOptionDetailCancel;

    @Nullable
    private BookedOptionDetailViewModel viewModel;

    public BookedOptionDetailViewBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        // mapBindings gets 12 entries: the root at index 0 and the eleven id-mapped views at 1 to
        // 11.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, null, VIEWS_WITH_IDS));
    }

    private BookedOptionDetailViewBinding(@Nullable DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Eight observed slots, numbered 0 to 7 in bindAll.
        super(bindingComponent, root, 8);
        this.toolbar = (Toolbar) bindings[1];
        this.bookedOptionDetailName = (TextView) bindings[2];
        this.bookedOptionDetailStatusIcon = (ImageView) bindings[3];
        this.bookedOptionDetailStatusText = (TextView) bindings[4];
        this.bookedOptionDetailBookedSinceLabel = (TextView) bindings[5];
        this.bookedOptionDetailBookedSince = (TextView) bindings[6];
        this.bookedOptionDetailEarliestChangeLabel = (TextView) bindings[7];
        this.bookedOptionDetailEarliestChange = (TextView) bindings[8];
        this.bookedOptionDetailInfoText = (TextView) bindings[9];
        this.bookedOptionDetailLoading = (ProgressBar) bindings[10];
        this.bookedOptionDetailCancel = (Button) bindings[11];
        ((LinearLayout) bindings[0]).setTag(null);
        setRootTag(root);
        // The listener reads the field on each tap, so it follows later setViewModel calls; with
        // no model a tap does nothing.
        bookedOptionDetailCancel.setOnClickListener(view -> {
            if (viewModel != null) viewModel.requestCancelConfirmation();
        });
        invalidateAll();
    }

    @Nullable
    public BookedOptionDetailViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(@Nullable BookedOptionDetailViewModel viewModel) {
        this.viewModel = viewModel;
        variableChanged();
    }

    @Override
    protected void bindAll() {
        BookedOptionDetailViewModel model = viewModel;
        // Each observe slot number must stay unique in this method and below the count of 8 passed
        // to the superclass; a new observed value needs the next free number and a higher count in
        // the constructor.
        bindText(bookedOptionDetailName, observe(0, model != null ? model.getOptionName() : null));
        Integer icon = observe(1, model != null ? model.getStatusIcon() : null);
        // A null or 0 resource id skips setImageResource, so the icon keeps whatever image it
        // already shows.
        if (icon != null && icon != 0) {
            bookedOptionDetailStatusIcon.setImageResource(icon);
        }
        bindText(bookedOptionDetailStatusText, observe(2, model != null ? model.getStatusText() : null));
        String bookedSince = observe(3, model != null ? model.getFormattedBookedSinceDate() : null);
        bindText(bookedOptionDetailBookedSince, bookedSince);
        // Label and value show or hide together, based only on whether the date string is null; an
        // empty string still shows both.
        bindVisible(bookedOptionDetailBookedSinceLabel, bookedSince != null);
        bindVisible(bookedOptionDetailBookedSince, bookedSince != null);
        String earliestChange = observe(4, model != null ? model.getFormattedEarliestChangeDate() : null);
        bindText(bookedOptionDetailEarliestChange, earliestChange);
        bindVisible(bookedOptionDetailEarliestChangeLabel, earliestChange != null);
        bindVisible(bookedOptionDetailEarliestChange, earliestChange != null);
        bindText(bookedOptionDetailInfoText, observe(5, model != null ? model.getInfoText() : null));
        // The observed value goes straight to bindVisible, with no null check in this method.
        bindVisible(bookedOptionDetailLoading, observe(6, model != null ? model.getLoading() : null));
        // Only a true value enables the button; a null model, LiveData or value disables it.
        bookedOptionDetailCancel.setEnabled(Boolean.TRUE.equals(observe(7, model != null ? model.getCancelButtonEnabled() : null)));
    }
}
