package de.talvovio.meincongstar.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;

import de.talvovio.penny.R;

/**
 * The views of the older app's full-screen text dialog (fullscreen_dialog): its toolbar and its
 * text. The dialog sets them.
 */
public class FullscreenDialogBinding extends ScreenBinding {

    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.fullscreen_dialog_toolbar, 1);
        VIEWS_WITH_IDS.put(R.id.fullscreen_dialog_description, 2);
    }

    public final Toolbar fullscreenDialogToolbar;
    public final TextView fullscreenDialogDescription;

    public FullscreenDialogBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 3, VIEWS_WITH_IDS, 0);
        fullscreenDialogToolbar = (Toolbar) views[1];
        fullscreenDialogDescription = (TextView) views[2];
        invalidateAll();
    }

    @Override
    protected void bind() {
        // nothing is bound: the dialog sets its title and text
    }
}
