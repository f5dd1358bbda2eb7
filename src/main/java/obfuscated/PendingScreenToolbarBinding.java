/*
 * Data binding for a layout with a root LinearLayout and a toolbar, and no variables or observed
 * fields. A single dirtyFlags word, guarded by the instance lock, records whether a rebind is
 * pending. invalidateAll sets the word and requests a rebind, executeBindings clears it, and
 * hasPendingBindings reports whether it is nonzero.
 */
package obfuscated;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;

import de.talvovio.penny.R;

public final class PendingScreenToolbarBinding extends PendingScreenBinding {
    /**
     * Maps the toolbar's view id to slot 1 of the bindings array; slot 0 holds the root.
     */
    public static final SparseIntArray VIEWS_WITH_IDS;
    public long dirtyFlags;

    @Override
    public final void executeBindings() {
        synchronized (this) {
            this.dirtyFlags = 0L;
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags == 0L) {
                return false;
            }
            return true;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object source, int fieldId) {
        // Always returns false, since there are no observed fields that could change.
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // Returns true for every variable id but stores nothing.
        return true;
    }

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        VIEWS_WITH_IDS = sparseIntArray;
        sparseIntArray.put(R.id.pending_screen_toolbar, 1);
    }

    public PendingScreenToolbarBinding(DataBindingComponent dataBindingComponent, View root) {
        // Asks mapBindings for two slots, the root and the toolbar, and maps the views once for
        // the private constructor.
        this(dataBindingComponent, root, mapBindings(dataBindingComponent, root, 2, null, VIEWS_WITH_IDS));
    }

    // Receives the views mapped once from the root so the toolbar can be handed to the superclass.
    private PendingScreenToolbarBinding(DataBindingComponent dataBindingComponent, View root, Object[] objArr) {
        super(dataBindingComponent, root, (Toolbar) objArr[1]);
        LinearLayout linearLayout = (LinearLayout) objArr[0];
        // Starts with all bits set; invalidateAll below then sets the word to 1 and schedules the
        // first binding pass.
        this.dirtyFlags = -1L;
        linearLayout.setTag(null);
        // Tags the root view with this binding, after the LinearLayout's own tag has been cleared.
        setRootTag(root);
        invalidateAll();
    }

}
