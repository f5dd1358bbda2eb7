/*
 * Binds a fixed position to clicks: each click calls the handler's onItemClick with the position
 * captured at construction and the clicked view.
 */
package obfuscated;

import android.view.View;

public final class ClickIndexListener implements View.OnClickListener {

    public final ItemClickHandler handler;
    public final int position;

    public ClickIndexListener(ItemClickHandler handler, int position) {
        this.handler = handler;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        this.handler.onItemClick(position, view);
    }

    public interface ItemClickHandler {

        void onItemClick(int position, View view);
    }
}
