/*
 * Connects the screen with the next steps after a SIM activation to its
 * AddSimCardTutorialViewModel: taps on the two buttons go to the view model, and bind copies its
 * two button texts onto them. Nothing is observed, so the labels show the model as of the last
 * bind.
 */
package de.talvovio.meincongstar.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;

import de.talvovio.meincongstar.features.activatesim.AddSimCardTutorialViewModel;
import de.talvovio.penny.R;

/**
 * Binds the next steps of the SIM activation (add_sim_card_tutorial) to its
 * {@link AddSimCardTutorialViewModel}: two buttons whose texts follow the login state.
 */
public class AddSimCardTutorialBinding extends ScreenBinding {

    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.toolbar, 1);
        VIEWS_WITH_IDS.put(R.id.add_sim_card_tutorial_primary_button, 2);
        VIEWS_WITH_IDS.put(R.id.add_sim_card_tutorial_secondary_button, 3);
    }

    public final Toolbar toolbar;
    public final Button addSimCardTutorialPrimaryButton;
    public final Button addSimCardTutorialSecondaryButton;

    @Nullable
    private AddSimCardTutorialViewModel viewModel;

    public AddSimCardTutorialBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        // 4 slots: the root plus the toolbar and the two buttons, matching the casts below.
        super(bindingComponent, root, 4, VIEWS_WITH_IDS, 0);
        toolbar = (Toolbar) views[1];
        addSimCardTutorialPrimaryButton = (Button) views[2];
        addSimCardTutorialSecondaryButton = (Button) views[3];
        // viewModel is read at tap time, so taps before setViewModel are ignored.
        addSimCardTutorialPrimaryButton.setOnClickListener(view -> {
            if (viewModel != null) viewModel.onPrimaryClicked();
        });
        addSimCardTutorialSecondaryButton.setOnClickListener(view -> {
            if (viewModel != null) viewModel.onSecondaryClicked();
        });
        invalidateAll();
    }

    @Nullable
    public AddSimCardTutorialViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(@Nullable AddSimCardTutorialViewModel viewModel) {
        this.viewModel = viewModel;
        rebind();
    }

    @Override
    protected void bind() {
        AddSimCardTutorialViewModel model = viewModel;
        // Without a model the labels are left as they are rather than cleared, so setting null
        // after a model keeps the old texts.
        if (model != null) {
            addSimCardTutorialPrimaryButton.setText(model.getPrimaryButtonText());
            addSimCardTutorialSecondaryButton.setText(model.getSecondaryButtonText());
        }
    }
}
