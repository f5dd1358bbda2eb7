package obfuscated;

import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import de.talvovio.penny.R;

/**
 * The views of the pending screen (pending_screen): its toolbar above a fixed text;
 * {@link PendingScreenToolbarBinding} binds them.
 */
public abstract class PendingScreenBinding extends ViewDataBinding {
    public final Toolbar pendingScreenToolbar;

    protected PendingScreenBinding(DataBindingComponent bindingComponent, View root, Toolbar pendingScreenToolbar) {
        super(bindingComponent, root, 0);
        this.pendingScreenToolbar = pendingScreenToolbar;
    }

    public static PendingScreenBinding inflate(LayoutInflater inflater) {
        return new PendingScreenToolbarBinding(null, inflater.inflate(R.layout.pending_screen, null, false));
    }
}
