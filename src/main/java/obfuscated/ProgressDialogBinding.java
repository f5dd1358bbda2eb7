/*
 * Binding for a progress dialog layout with no variables; the id map puts the parent view in slot
 * 1. l sets dirty flag 1 and calls q, e clears the flags, and j reports whether any flag is still
 * pending. o always returns false and t always returns true, so field changes and variables cause
 * no updates.
 */
package obfuscated;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import de.talvovio.penny.R;

public final class ProgressDialogBinding extends BindingBase {
    public static final SparseIntArray idMap;
    public long dirtyFlags;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        idMap = sparseIntArray;
        sparseIntArray.put(R.id.progress_dialog_parent, 1);
    }

    public ProgressDialogBinding(View view, LinearLayout linearLayout, Object obj) {
        super(view, linearLayout, obj);
    }

    @Override
    public final void e() {
        synchronized (this) {
            this.dirtyFlags = 0L;
        }
    }

    @Override
    public final boolean j() {
        synchronized (this) {
            if (this.dirtyFlags == 0) {
                return false;
            }
            return true;
        }
    }

    @Override
    public final void l() {
        synchronized (this) {
            // The flags are replaced rather than OR-ed, so j returns true until e clears them.
            this.dirtyFlags = 1L;
        }
        q();
    }

    @Override
    public final boolean o(int i, int i2, Object obj) {
        return false;
    }

    @Override
    public final boolean t(int i, Object obj) {
        return true;
    }
}
