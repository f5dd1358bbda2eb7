/*
 * Holds direct references to the views of the win_back layout, looked up once by id when the
 * binding is built. Construction maps the inflated tree into an array indexed as in
 * VIEWS_WITH_IDS, copies the four views into fields, tags the root and marks everything dirty. No
 * variables or expressions are bound, so a rebind only clears the dirty flags.
 */
package obfuscated;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import de.talvovio.penny.R;

/**
 * Binds the win-back screen (win_back): its toolbar, the offer's description and the button
 * below it.
 */
public class WinBackBinding extends ViewDataBinding {

    /**
     * Maps each view id to its slot in the bindings array; slot 0 holds the root, which is why
     * mapBindings is asked for 5 slots.
     */
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.win_back_toolbar, 1);
        VIEWS_WITH_IDS.put(R.id.win_back_content, 2);
        VIEWS_WITH_IDS.put(R.id.win_back_description, 3);
        VIEWS_WITH_IDS.put(R.id.win_back_button, 4);
    }

    public final Toolbar winBackToolbar;
    public final LinearLayout winBackContent;
    public final TextView winBackDescription;
    public final Button winBackButton;

    private long dirtyFlags = -1L;

    @NonNull
    public static WinBackBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflated without a parent and not attached, so the caller must add the root view to its
        // own container.
        return new WinBackBinding(null, inflater.inflate(R.layout.win_back, null, false));
    }

    public WinBackBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, VIEWS_WITH_IDS));
    }

    private WinBackBinding(@Nullable DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        this.winBackToolbar = (Toolbar) bindings[1];
        this.winBackContent = (LinearLayout) bindings[2];
        this.winBackDescription = (TextView) bindings[3];
        this.winBackButton = (Button) bindings[4];
        ((LinearLayout) bindings[0]).setTag(null);
        setRootTag(root);
        // Marks every flag dirty and schedules the first pass of executeBindings, which only
        // resets the flags.
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // There are no layout variables, so every id is reported as not handled.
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
            // After construction this stays true until executeBindings has run once.
            return dirtyFlags != 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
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
