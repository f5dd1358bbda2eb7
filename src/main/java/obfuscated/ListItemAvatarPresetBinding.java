/*
 * Binds one preset avatar picture into its ImageView. The picture comes as variable 1, and
 * executeBindings sets it on each pass.
 */
package obfuscated;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * One picture of the avatar choice (list_item_avatar_preset); the item (variable 1) is the
 * picture.
 */
public class ListItemAvatarPresetBinding extends ViewDataBinding {

    /**
     * The layout's root view itself, so it sits in slot 0.
     */
    public final ImageView avatarPresetImage;

    @Nullable
    private Bitmap item;
    private long dirtyFlags = -1L;

    public ListItemAvatarPresetBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        // One slot and no id map: only the root is taken.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, null, null));
    }

    private ListItemAvatarPresetBinding(@Nullable DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observable fields; only the picture variable causes a rebind.
        super(bindingComponent, root, 0);
        this.avatarPresetImage = (ImageView) bindings[0];
        avatarPresetImage.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (variableId == 1) {
            // Any object that is not a Bitmap throws ClassCastException here; null is accepted.
            this.item = (Bitmap) variable;
            synchronized (this) {
                dirtyFlags |= 1L;
            }
            // Tells property observers that variable 1 changed, on top of the rebind.
            notifyPropertyChanged(1);
            requestRebind();
            return true;
        }
        // Any other id returns false, so the caller knows the variable was not taken.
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
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            dirtyFlags = 0;
        }
        // The flags are not checked, so every pass sets the current bitmap, including null.
        avatarPresetImage.setImageBitmap(item);
    }
}
