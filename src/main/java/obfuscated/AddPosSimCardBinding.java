/*
 * Wires the screen where a new SIM card is added to its view model. The constructor takes four
 * views from the base class's views array at the indices mapped in VIEWS_WITH_IDS and hooks both
 * buttons to the model. setModel stores the model and calls rebind. bind then copies the formatted
 * number and the two button labels onto the views.
 */
package obfuscated;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;

import de.talvovio.meincongstar.databinding.ScreenBinding;
import de.talvovio.meincongstar.features.activatesim.AddPosSimViewModel;
import de.talvovio.penny.R;

/**
 * Binds the current app's choice whether to take the old number along (add_pos_sim_card) to its
 * {@link AddPosSimViewModel}: the number of the new card and the two choices.
 */
public class AddPosSimCardBinding extends ScreenBinding {

    /**
     * The indices here must match the casts in the constructor: slot 1 is read as a Toolbar, 2 as
     * a TextView, 3 and 4 as Buttons.
     */
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.toolbar, 1);
        VIEWS_WITH_IDS.put(R.id.add_pos_sim_card_msisdn, 2);
        VIEWS_WITH_IDS.put(R.id.add_pos_sim_card_mnp_button, 3);
        VIEWS_WITH_IDS.put(R.id.add_pos_sim_card_button, 4);
    }

    public final Toolbar addPosSimToolbar;
    public final TextView addPosSimCardMsisdn;
    public final Button addPosSimCardMnpButton;
    public final Button addPosSimCardButton;

    @Nullable
    private AddPosSimViewModel model;

    public AddPosSimCardBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 5, VIEWS_WITH_IDS, 0);
        addPosSimToolbar = (Toolbar) views[1];
        addPosSimCardMsisdn = (TextView) views[2];
        addPosSimCardMnpButton = (Button) views[3];
        addPosSimCardButton = (Button) views[4];
        // The listeners read model at click time, so a model set later or replaced is used; while
        // it is null a click does nothing.
        addPosSimCardMnpButton.setOnClickListener(view -> {
            if (model != null) model.onSimCardWithMnpClicked();
        });
        addPosSimCardButton.setOnClickListener(view -> {
            if (model != null) model.onSimCardWithoutMnpClicked();
        });
        invalidateAll();
    }

    public static AddPosSimCardBinding inflate(LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        return new AddPosSimCardBinding(null, inflater.inflate(R.layout.add_pos_sim_card, parent, attachToParent));
    }

    @Nullable
    public AddPosSimViewModel getModel() {
        return model;
    }

    public void setModel(@Nullable AddPosSimViewModel model) {
        this.model = model;
        rebind();
    }

    @Override
    protected void bind() {
        AddPosSimViewModel current = model;
        // The number is formatted with the formatted_phone string; with no model its text is set
        // to null, while the button labels keep what they last showed.
        setText(addPosSimCardMsisdn, current != null ? current.getMsisdn().format(getRoot().getContext().getString(R.string.formatted_phone)) : null);
        if (current != null) {
            setText(addPosSimCardMnpButton, current.getMnpButtonLabel());
            setText(addPosSimCardButton, current.getButtonLabel());
        }
    }
}
