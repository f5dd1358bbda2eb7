/*
 * Wires start_legitimation to its view model and, optionally, its activity, both held in nullable
 * fields. The constructor attaches click listeners that read these fields when a click arrives, so
 * clicks before a view model is set do nothing. Each setter asks ScreenBinding for a pass; bind
 * then writes the order number and identification code and shows or hides the identification block
 * and the login button.
 */
package de.talvovio.meincongstar.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;

import de.talvovio.meincongstar.features.activatesim.startlegitimation.StartLegitimationActivity;
import de.talvovio.meincongstar.features.activatesim.startlegitimation.StartLegitimationViewModel;
import de.talvovio.penny.R;

/**
 * Binds the start of the legitimation (start_legitimation) to its
 * {@link StartLegitimationViewModel}: the order number, the PostIdent case number to copy and the
 * PostIdent start (only with identification info), and the way to the login for a customer who is
 * not logged in.
 */
public class StartLegitimationBinding extends ScreenBinding {

    /**
     * View id to slot, with slot 0 kept for the root that ScreenBinding maps.
     */
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.toolbar, 1);
        VIEWS_WITH_IDS.put(R.id.start_legitimation_order_number, 2);
        VIEWS_WITH_IDS.put(R.id.start_legitimation_identification, 3);
        VIEWS_WITH_IDS.put(R.id.start_legitimation_workflow_number, 4);
        VIEWS_WITH_IDS.put(R.id.start_legitimation_copy, 5);
        VIEWS_WITH_IDS.put(R.id.start_legitimation_open_postident, 6);
        VIEWS_WITH_IDS.put(R.id.start_legitimation_login, 7);
    }

    public final Toolbar toolbar;
    public final TextView startLegitimationOrderNumber;
    public final LinearLayout startLegitimationIdentification;
    public final TextView startLegitimationWorkflowNumber;
    public final Button startLegitimationCopy;
    public final Button startLegitimationOpenPostident;
    public final Button startLegitimationLogin;

    @Nullable
    private StartLegitimationViewModel viewModel;
    @Nullable
    private StartLegitimationActivity activity;

    public StartLegitimationBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        // 8 slots are the root plus the seven ids above; 0 observed values, as bind reads plain
        // getters rather than LiveData.
        super(bindingComponent, root, 8, VIEWS_WITH_IDS, 0);
        toolbar = (Toolbar) views[1];
        startLegitimationOrderNumber = (TextView) views[2];
        startLegitimationIdentification = (LinearLayout) views[3];
        startLegitimationWorkflowNumber = (TextView) views[4];
        startLegitimationCopy = (Button) views[5];
        startLegitimationOpenPostident = (Button) views[6];
        startLegitimationLogin = (Button) views[7];
        // Copies the identification code with the clicked view's context, then clears the
        // activity's layout focus; each half runs only when its own field is set, so either can
        // happen without the other.
        startLegitimationCopy.setOnClickListener(view -> {
            if (viewModel != null) viewModel.copyIdentificationCode(view.getContext());
            if (activity != null) activity.clearLayoutFocus();
        });
        // Starts the identification app through the view model, and is ignored while no view model
        // is set.
        startLegitimationOpenPostident.setOnClickListener(view -> {
            if (viewModel != null) viewModel.openPostIdentApp();
        });
        // Sends a customer who is not logged in on to the login; a click with no view model does
        // nothing.
        startLegitimationLogin.setOnClickListener(view -> {
            if (viewModel != null) viewModel.continueToLogin();
        });
        // Requests the first pass; bind returns early until a view model is set.
        invalidateAll();
    }

    @Nullable
    public StartLegitimationViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(@Nullable StartLegitimationViewModel viewModel) {
        this.viewModel = viewModel;
        rebind();
    }

    @Nullable
    public StartLegitimationActivity getActivity() {
        return activity;
    }

    public void setActivity(@Nullable StartLegitimationActivity activity) {
        this.activity = activity;
        // Setting the activity also schedules a pass even though bind reads only the view model;
        // the activity is used by the copy click.
        rebind();
    }

    @Override
    protected void bind() {
        StartLegitimationViewModel model = viewModel;
        // Without a view model the views keep whatever they showed before; a later setViewModel
        // runs bind again with the values.
        if (model == null) return;
        setText(startLegitimationOrderNumber, model.getOrderNumber());
        setText(startLegitimationWorkflowNumber, model.getIdentificationCode());
        // GONE takes the block out of the layout, so nothing is left where it would have been.
        setVisible(startLegitimationIdentification, model.hasIdentificationInfo());
        // Shown only for a customer who is not authenticated: isAuthenticated true gives !true =
        // false, so the button is GONE.
        setVisible(startLegitimationLogin, !model.isAuthenticated());
    }
}
