/*
 * Wraps an inflated service_hub layout: mapBindings finds the tagged views, the constructor casts
 * them into typed fields, and the binding is stored on the root view. With no variables and no
 * observed fields, every binding hook either refuses or does nothing, so the screen code fills
 * these views itself.
 */
package obfuscated;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.compose.ui.platform.ComposeView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import de.talvovio.meincongstar.core.ui.customviews.AnimatedRecyclerView;
import de.talvovio.penny.R;

/**
 * The views of the help and service screen (service_hub): its toolbar, the list of service entries,
 * the hotline card and the place of the feedback dialog. It binds no variables.
 */
public class ServiceBinding extends ViewDataBinding {

    /** Slot of each view in the array mapBindings returns; slot 0 is the root layout. */
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.service_toolbar, 1);
        VIEWS_WITH_IDS.put(R.id.service_grid_view, 2);
        VIEWS_WITH_IDS.put(R.id.composeErrorView, 3);
        VIEWS_WITH_IDS.put(R.id.hotline_card, 4);
    }

    public final Toolbar serviceToolbar;
    public final AnimatedRecyclerView urlList;
    public final ComposeView composeErrorView;
    public final ComposeView hotlineCard;

    public static ServiceBinding inflate(LayoutInflater inflater) {
        // Inflates without a parent and without attaching, so the caller decides where the root
        // view goes.
        return new ServiceBinding(null, inflater.inflate(R.layout.service_hub, null, false));
    }

    public ServiceBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        // The 5 is the size of the array mapBindings fills: the root in slot 0 plus the four ids
        // mapped above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, VIEWS_WITH_IDS));
    }

    private ServiceBinding(@Nullable DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 tells the base class this binding observes no fields, so onFieldChange is never
        // called with a field of its own.
        super(bindingComponent, root, 0);
        this.serviceToolbar = (Toolbar) bindings[1];
        this.urlList = (AnimatedRecyclerView) bindings[2];
        this.composeErrorView = (ComposeView) bindings[3];
        this.hotlineCard = (ComposeView) bindings[4];
        ((LinearLayout) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // There are no layout variables, so every id is refused.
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
