/*
 * Finds the toolbar, the two description texts and the hotline button of the win-back screen and
 * keeps them in public fields. No expressions are bound, so texts and the click are set by the
 * code holding the binding; invalidateAll and executeBindings only set and clear dirtyFlags for
 * the base class.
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
import androidx.databinding.ViewDataBinding;
import de.talvovio.penny.R;

/**
 * Binds the older win-back screen (activity_win_back): the offer's description and the button that
 * dials the hotline.
 */
public class ActivityWinBackBinding extends ViewDataBinding {

    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        // Each number is the slot in the mapBindings array that the constructor casts; slot 0 is
        // the root, so the 5 passed to mapBindings covers the root and these four.
        VIEWS_WITH_IDS.put(R.id.toolbar, 1);
        VIEWS_WITH_IDS.put(R.id.win_back_description, 2);
        VIEWS_WITH_IDS.put(R.id.win_back_description2, 3);
        VIEWS_WITH_IDS.put(R.id.win_back_hotline_button, 4);
    }

    public final Toolbar toolbar;
    public final TextView winBackDescription;
    public final TextView winBackDescription2;
    public final Button winBackHotlineButton;

    private long dirtyFlags = -1L;

    public ActivityWinBackBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, VIEWS_WITH_IDS));
    }

    private ActivityWinBackBinding(@Nullable DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.toolbar = (Toolbar) bindings[1];
        this.winBackDescription = (TextView) bindings[2];
        this.winBackDescription2 = (TextView) bindings[3];
        this.winBackHotlineButton = (Button) bindings[4];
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
        // With no observed fields no change can arrive, so this never requests a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        // No bound expressions: the views are only looked up.
        synchronized (this) {
            dirtyFlags = 0;
        }
    }
}
