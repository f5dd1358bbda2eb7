/*
 * Looks up the toolbar, picture, title, subtitle, body and button of the message detail layout
 * through mapBindings and keeps them as public fields. No expressions or variables are bound and
 * no LiveData is observed, so a binding pass only resets the dirty flags. The views show what the
 * layout or the code holding this binding puts into them.
 */
package de.talvovio.meincongstar.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import de.talvovio.penny.R;

/**
 * Binds the older message detail screen (message_board_detail): the message's picture, title,
 * subtitle and text, and the button of its call to action.
 */
public class MessageBoardDetailBinding extends ViewDataBinding {

    /**
     * Six ids map to slots 1 to 6. Slot 0 is the root, which is why mapBindings is asked for 7
     * slots.
     */
    private static final SparseIntArray VIEWS_WITH_IDS = new SparseIntArray();

    static {
        VIEWS_WITH_IDS.put(R.id.toolbar, 1);
        VIEWS_WITH_IDS.put(R.id.message_board_detail_image, 2);
        VIEWS_WITH_IDS.put(R.id.message_board_detail_title, 3);
        VIEWS_WITH_IDS.put(R.id.message_board_detail_subtitle, 4);
        VIEWS_WITH_IDS.put(R.id.message_board_detail_body, 5);
        VIEWS_WITH_IDS.put(R.id.message_board_detail_button, 6);
    }

    public final Toolbar toolbar;
    public final ImageView messageBoardDetailImage;
    public final TextView messageBoardDetailTitle;
    public final TextView messageBoardDetailSubtitle;
    public final TextView messageBoardDetailBody;
    public final Button messageBoardDetailButton;

    private long dirtyFlags = -1L;

    public MessageBoardDetailBinding(@Nullable DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, null, VIEWS_WITH_IDS));
    }

    private MessageBoardDetailBinding(@Nullable DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // No local fields are reserved, because nothing is observed.
        super(bindingComponent, root, 0);
        this.toolbar = (Toolbar) bindings[1];
        this.messageBoardDetailImage = (ImageView) bindings[2];
        this.messageBoardDetailTitle = (TextView) bindings[3];
        this.messageBoardDetailSubtitle = (TextView) bindings[4];
        this.messageBoardDetailBody = (TextView) bindings[5];
        this.messageBoardDetailButton = (Button) bindings[6];
        ((LinearLayout) bindings[0]).setTag(null);
        // The root now carries this binding as its tag instead of the layout tag cleared above.
        setRootTag(root);
        // Sets all dirty bits and requests a first pass, which only clears them again.
        invalidateAll();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // No variables exist, so every id is rejected.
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
        // Returning false never requests a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        // No bound expressions: the views are only looked up.
        synchronized (this) {
            // Only resets the flags, which makes hasPendingBindings report false afterwards.
            dirtyFlags = 0;
        }
    }
}
