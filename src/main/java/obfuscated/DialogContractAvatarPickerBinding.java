/*
 * Connects the avatar picker layout to a ContractAvatarViewModel that is set through setViewModel.
 * The view model and its avatars LiveData each own one bit in dirtyFlags. Setting the model, or a
 * change to the list, sets that bit and requests a rebind. executeBindings then re-reads the list
 * and hands it to the RecyclerView through BindingAdapters.setRecyclerItems. The gallery button's
 * click goes straight to the view model, and dirtyFlags is only touched under the binding's own
 * lock.
 */
package obfuscated;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import de.talvovio.meincongstar.core.ui.databinding.BindingAdapters;
import de.talvovio.penny.R;

/**
 * Binds the avatar choice (dialog_contract_avatar_picker) to its {@link ContractAvatarViewModel}:
 * the pictures to choose from, and the button that asks for one from the gallery.
 */
public class DialogContractAvatarPickerBinding extends ViewDataBinding {

    /**
     * Local field id of the avatars LiveData; onFieldChange turns id 0 into dirty bit 1L << 0 = 1.
     */
    private static final int FIELD_AVATARS = 0;
    /** Bit of the view model variable; the bit below it is the observed field. */
    private static final long FLAG_VIEW_MODEL = 1L << 1;

    /**
     * Gives the list slot 1 and the button slot 2 of the bindings array; slot 0 holds the root
     * layout.
     */
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.avatar_picker_list, 1);
        VIEWS_WITH_IDS.put(R.id.avatar_picker_gallery_button, 2);
    }

    public final RecyclerView avatarPickerList;
    public final Button avatarPickerGalleryButton;

    @Nullable
    private ContractAvatarViewModel viewModel;
    /**
     * Starts with every bit set, so the first executeBindings binds everything.
     */
    private long dirtyFlags = -1L;

    public DialogContractAvatarPickerBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, VIEWS_WITH_IDS));
    }

    private DialogContractAvatarPickerBinding(@Nullable DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // One observed field: the avatars LiveData.
        super(bindingComponent, root, 1);
        this.avatarPickerList = (RecyclerView) bindings[1];
        this.avatarPickerGalleryButton = (Button) bindings[2];
        ((LinearLayout) bindings[0]).setTag(null);
        setRootTag(root);
        // The gallery opens once the view model's flag turns true.
        avatarPickerGalleryButton.setOnClickListener(view -> {
            // Without a view model the tap does nothing.
            if (viewModel != null) viewModel.isLoading().setValue(true);
        });
        invalidateAll();
    }

    @Nullable
    public ContractAvatarViewModel getViewModel() {
        return viewModel;
    }

    public void setViewModel(@Nullable ContractAvatarViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= FLAG_VIEW_MODEL;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No variable id is handled here; the view model reaches the binding only through
        // setViewModel.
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
            // A change of the avatars LiveData (id 0) sets bit 1; returning true asks
            // ViewDataBinding for a rebind.
            dirtyFlags |= 1L << localFieldId;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long flags;
        synchronized (this) {
            // Taking and clearing the flags under the lock means a change that arrives during the
            // bind sets fresh bits for the next pass.
            flags = dirtyFlags;
            dirtyFlags = 0;
        }
        ContractAvatarViewModel viewModel = this.viewModel;
        // After setViewModel the flags are 2, and after a list change they are 1; 2 & 3 and 1 & 3
        // are both non-zero, so either case re-reads the list.
        if ((flags & (FLAG_VIEW_MODEL | (1L << FIELD_AVATARS))) != 0) {
            LiveData<? extends List<?>> avatars = viewModel != null ? viewModel.getAvatars() : null;
            // Moves the observation to the current model's LiveData, or drops it when there is no
            // model.
            updateLiveDataRegistration(FIELD_AVATARS, avatars);
            List<?> list = avatars != null ? avatars.getValue() : null;
            // A null model or an unset LiveData value passes a null list.
            BindingAdapters.setRecyclerItems(avatarPickerList, list, R.layout.list_item_avatar_preset, false, false, viewModel);
        }
    }
}
