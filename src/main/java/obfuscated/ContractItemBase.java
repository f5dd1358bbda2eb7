/*
 * Holds the ten views of one contract row and the row's item view model for the binding that
 * extends it. The views are handed in once by the constructor and kept in final fields, so a row's
 * views stay the same for the binding's lifetime. The view model is protected so a subclass can
 * assign it, and getViewModel returns null until one does.
 */
package obfuscated;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import de.talvovio.meincongstar.features.contractselection.ContractItemViewModel;

/**
 * The views of one contract in the contract choice (list_item_contract) and the item they show;
 * {@link ContractItemBinding} binds them.
 */
public abstract class ContractItemBase extends ViewDataBinding {
    public final TextView selectionHint;
    public final TextView currentLabel;
    public final TextView numberView;
    public final ImageView warningIcon;
    public final TextView tariffView;
    public final TextView statusView;
    public final ConstraintLayout container;
    public final CardView avatarCard;
    public final ImageView avatarImage;
    public final ImageView avatarEditIcon;

    /**
     * Nullable, so anything that reads it through getViewModel must allow for a row that has no
     * item yet.
     */
    @Nullable
    protected ContractItemViewModel viewModel;

    /**
     * Each argument lands in the field of the same name and nothing here checks for null, so the
     * caller must pass the row's actual views.
     */
    protected ContractItemBase(DataBindingComponent component, View root, TextView selectionHint,
            TextView currentLabel, TextView numberView, ImageView warningIcon, TextView tariffView,
            TextView statusView, ConstraintLayout container, CardView avatarCard, ImageView avatarImage,
            ImageView avatarEditIcon) {
        // One observed field: the avatar picture.
        super(component, root, 1);
        this.selectionHint = selectionHint;
        this.currentLabel = currentLabel;
        this.numberView = numberView;
        this.warningIcon = warningIcon;
        this.tariffView = tariffView;
        this.statusView = statusView;
        this.container = container;
        this.avatarCard = avatarCard;
        this.avatarImage = avatarImage;
        this.avatarEditIcon = avatarEditIcon;
    }

    @Nullable
    public ContractItemViewModel getViewModel() {
        return viewModel;
    }
}
