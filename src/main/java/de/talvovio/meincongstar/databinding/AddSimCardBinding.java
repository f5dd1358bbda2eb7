/*
 * Ties the new-SIM form to its AddSimCardViewModel in both directions. The constructor takes nine
 * views from the superclass's views array, hands the number and PUK fields to writeBack so typed
 * text reaches the view model, and forwards submit and scan taps. setViewModel attaches the
 * validation controller's errors and the focus listeners to both fields and then rebinds. bind
 * reads five LiveData sources through observe, each under its own FIELD_ id, and sets image,
 * texts, visibility and enabled state from their values; listeners and suppliers read viewModel
 * only when they fire.
 */
package de.talvovio.meincongstar.databinding;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.compose.ui.platform.ComposeView;
import androidx.databinding.DataBindingComponent;

import de.talvovio.meincongstar.features.activatesim.AddSimCardViewModel;
import de.talvovio.penny.R;

/**
 * Binds the form for the number and PUK of a new SIM card (add_sim_card) to its
 * {@link AddSimCardViewModel}: both fields both ways (their validation errors shown at them), the
 * picture of the card with the field in focus, the backend's complaint and the progress while the
 * card is checked.
 */
public class AddSimCardBinding extends ScreenBinding {

    /**
     * Ids handed to observe, one per LiveData source in bind; the 5 given to the superclass
     * matches their count.
     */
    private static final int FIELD_PLACEHOLDER = 0;
    private static final int FIELD_MSISDN = 1;
    private static final int FIELD_PUK = 2;
    private static final int FIELD_ERROR = 3;
    private static final int FIELD_LOADING = 4;

    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        // Slots 1 to 9 must line up with the casts in the constructor, and the 10 passed to the
        // superclass is the root plus these nine.
        VIEWS_WITH_IDS.put(R.id.add_sim_toolbar, 1);
        VIEWS_WITH_IDS.put(R.id.add_sim_progress, 2);
        VIEWS_WITH_IDS.put(R.id.add_sim_placeholder, 3);
        VIEWS_WITH_IDS.put(R.id.add_sim_msisdn, 4);
        VIEWS_WITH_IDS.put(R.id.add_sim_puk, 5);
        VIEWS_WITH_IDS.put(R.id.add_sim_error, 6);
        VIEWS_WITH_IDS.put(R.id.add_sim_submit, 7);
        VIEWS_WITH_IDS.put(R.id.add_sim_scan, 8);
        VIEWS_WITH_IDS.put(R.id.composeErrorView, 9);
    }

    public final Toolbar addSimToolbar;
    public final ProgressBar addSimProgress;
    public final ImageView addSimPlaceholder;
    public final EditText addSimMsisdn;
    public final EditText addSimPuk;
    public final TextView addSimError;
    public final Button addSimSubmit;
    public final Button addSimScan;
    public final ComposeView composeErrorView;

    @Nullable
    private AddSimCardViewModel viewModel;

    public static AddSimCardBinding inflate(LayoutInflater inflater) {
        // Inflated with no parent, not attached, and with no DataBindingComponent, so the returned
        // root belongs to no view group yet.
        return new AddSimCardBinding(null, inflater.inflate(R.layout.add_sim_card, null, false));
    }

    public AddSimCardBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 10, VIEWS_WITH_IDS, 5);
        addSimToolbar = (Toolbar) views[1];
        addSimProgress = (ProgressBar) views[2];
        addSimPlaceholder = (ImageView) views[3];
        addSimMsisdn = (EditText) views[4];
        addSimPuk = (EditText) views[5];
        addSimError = (TextView) views[6];
        addSimSubmit = (Button) views[7];
        addSimScan = (Button) views[8];
        composeErrorView = (ComposeView) views[9];
        // The supplier is asked at each write, so before setViewModel it yields null and
        // afterwards the current model's field.
        writeBack(addSimMsisdn, () -> viewModel != null ? viewModel.getMsisdn() : null);
        writeBack(addSimPuk, () -> viewModel != null ? viewModel.getPuk() : null);
        addSimSubmit.setOnClickListener(view -> {
            if (viewModel != null) viewModel.onSubmitClick(view);
        });
        addSimScan.setOnClickListener(view -> {
            if (viewModel != null) viewModel.onScanClick();
        });
        invalidateAll();
    }

    @Nullable
    public AddSimCardViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(@Nullable AddSimCardViewModel viewModel) {
        this.viewModel = viewModel;
        // Skipped for null, so the focus listeners set for an earlier model stay on the fields.
        if (viewModel != null) {
            showErrorsAt(viewModel.getValidationController(), viewModel.getMsisdn(), addSimMsisdn);
            showErrorsAt(viewModel.getValidationController(), viewModel.getPuk(), addSimPuk);
            addSimMsisdn.setOnFocusChangeListener(viewModel.getMsisdnFocusListener());
            addSimPuk.setOnFocusChangeListener(viewModel.getPukFocusListener());
        }
        rebind();
    }

    @Override
    protected void bind() {
        AddSimCardViewModel model = viewModel;
        Drawable placeholder = observe(FIELD_PLACEHOLDER, model != null ? model.getPlaceholderImage() : null);
        addSimPlaceholder.setImageDrawable(placeholder);
        setText(addSimMsisdn, observe(FIELD_MSISDN, model != null ? model.getMsisdn() : null));
        setText(addSimPuk, observe(FIELD_PUK, model != null ? model.getPuk() : null));
        String error = observe(FIELD_ERROR, model != null ? model.getErrorMessage() : null);
        setText(addSimError, error);
        // Hidden both for null and for an empty string.
        setVisible(addSimError, !TextUtils.isEmpty(error));
        // A null source or null value counts as not loading; while loading the progress shows and
        // submit is disabled.
        boolean loading = Boolean.TRUE.equals(observe(FIELD_LOADING, model != null ? model.getLoading() : null));
        setVisible(addSimProgress, loading);
        addSimSubmit.setEnabled(!loading);
        // Not observed: scan availability is read once per bind, and without a model the button is
        // hidden.
        setVisible(addSimScan, model != null && model.isSimCardScanPossible());
    }
}
