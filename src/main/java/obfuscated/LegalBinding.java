/*
 * Holds the legal notices screen's views, found by id when the layout is inflated. It observes
 * nothing and binds no variables, so every binding method returns at once or does nothing.
 */
package obfuscated;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import de.talvovio.penny.R;

/**
 * The views of the legal notices screen (legal): its toolbar and the list of notices. It binds
 * no variables.
 */
public class LegalBinding extends ViewDataBinding {

    /** Slot of each view in the array mapBindings returns; slot 0 is the root layout. */
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        // Slot 0 of the mapped array is the root; the toolbar and list take slots 1 and 2.
        VIEWS_WITH_IDS.put(R.id.legal_toolbar, 1);
        VIEWS_WITH_IDS.put(R.id.recycler_view, 2);
    }

    public final Toolbar legalToolbar;
    public final RecyclerView recyclerView;

    public static LegalBinding inflate(LayoutInflater inflater) {
        return new LegalBinding(null, inflater.inflate(R.layout.legal, null, false));
    }

    public LegalBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        // Three slots: the root, the toolbar and the list.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, VIEWS_WITH_IDS));
    }

    private LegalBinding(@Nullable DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observable fields are tracked.
        super(bindingComponent, root, 0);
        this.legalToolbar = (Toolbar) bindings[1];
        this.recyclerView = (RecyclerView) bindings[2];
        ((LinearLayout) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    public void invalidateAll() {
        // There are no dirty flags to set, so only a rebind is requested.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Nothing can become pending, so this is always false.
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
