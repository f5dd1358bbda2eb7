package obfuscated;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import de.talvovio.penny.R;

/**
 * Binds the empty overlay (empty_overlay) of the screens that show nothing but a dialog: its root
 * layout and the compose view the dialog is drawn in. It has no variables.
 */
public class EmptyOverlayBinding extends ViewDataBinding {

    /** Slot of each view in the array mapBindings returns; slot 0 is the root layout. */
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.composeErrorView, 1);
    }

    public final LinearLayout rootLayout;
    public final ComposeView composeErrorView;

    /** Binds the overlay to [owner]'s lifecycle. */
    public void r(androidx.lifecycle.LifecycleOwner owner) {
        setLifecycleOwner(owner);
    }

    public static EmptyOverlayBinding inflate(LayoutInflater inflater) {
        return new EmptyOverlayBinding(null, inflater.inflate(R.layout.empty_overlay, null, false));
    }

    public EmptyOverlayBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, VIEWS_WITH_IDS));
    }

    private EmptyOverlayBinding(@Nullable DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.rootLayout = (LinearLayout) bindings[0];
        this.composeErrorView = (ComposeView) bindings[1];
        rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    public void invalidateAll() {
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
