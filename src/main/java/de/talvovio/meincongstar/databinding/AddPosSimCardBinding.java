/*
 * Connects the screen offering to take the old number to a new card with its
 * AddPosSimCardViewModel. The constructor takes five views from the views array the ScreenBinding
 * superclass fills and sends the two button taps to the view model; bind writes the product name
 * and the formatted number into the two texts. Nothing is passed to observe, so the texts show the
 * model as of the last bind.
 */
package de.talvovio.meincongstar.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;

import de.talvovio.meincongstar.features.activatesim.AddPosSimCardViewModel;
import de.talvovio.penny.R;

/**
 * Binds the choice whether to take the old number along (add_pos_sim_card) to its
 * {@link AddPosSimCardViewModel}: the product and number of the new card and the two choices.
 */
public class AddPosSimCardBinding extends ScreenBinding {

    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.toolbar, 1);
        VIEWS_WITH_IDS.put(R.id.add_pos_sim_card_product, 2);
        VIEWS_WITH_IDS.put(R.id.add_pos_sim_card_msisdn, 3);
        VIEWS_WITH_IDS.put(R.id.add_pos_sim_card_mnp_button, 4);
        VIEWS_WITH_IDS.put(R.id.add_pos_sim_card_button, 5);
    }

    public final Toolbar toolbar;
    public final TextView addPosSimCardProduct;
    public final TextView addPosSimCardMsisdn;
    public final Button addPosSimCardMnpButton;
    public final Button addPosSimCardButton;

    @Nullable
    private AddPosSimCardViewModel viewModel;

    public AddPosSimCardBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        // 6 slots: the root plus the five ids above, in the order of the casts that follow.
        super(bindingComponent, root, 6, VIEWS_WITH_IDS, 0);
        toolbar = (Toolbar) views[1];
        addPosSimCardProduct = (TextView) views[2];
        addPosSimCardMsisdn = (TextView) views[3];
        addPosSimCardMnpButton = (Button) views[4];
        addPosSimCardButton = (Button) views[5];
        // Both listeners read viewModel when tapped, so they follow setViewModel and do nothing
        // while it is null.
        addPosSimCardMnpButton.setOnClickListener(view -> {
            if (viewModel != null) viewModel.onSimCardWithMnpClicked();
        });
        addPosSimCardButton.setOnClickListener(view -> {
            if (viewModel != null) viewModel.onSimCardWithoutMnpClicked();
        });
        invalidateAll();
    }

    @Nullable
    public AddPosSimCardViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(@Nullable AddPosSimCardViewModel viewModel) {
        this.viewModel = viewModel;
        rebind();
    }

    @Override
    protected void bind() {
        AddPosSimCardViewModel model = viewModel;
        // Without a view model both texts are set to null; with one, getProductInfo and getMsisdn
        // are dereferenced directly, so the model must return both.
        setText(addPosSimCardProduct, model != null ? model.getProductInfo().getProductName() : null);
        setText(addPosSimCardMsisdn, model != null ? model.getMsisdn().toFormattedPhoneNumberString() : null);
    }
}
