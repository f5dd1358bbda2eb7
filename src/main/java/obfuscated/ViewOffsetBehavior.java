/*
 * A CoordinatorLayout behavior that lays out its child and then reapplies a stored vertical offset
 * through an OffsetHelper on every layout pass. The helper is created lazily on the first layout
 * and records the child's laid-out top and left. A nonzero pendingOffset is handed to the helper
 * on the next layout and then reset to 0.
 */
package obfuscated;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class ViewOffsetBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {
  public OffsetHelper offsetHelper;
  public int pendingOffset;

  public ViewOffsetBehavior() {
    this.pendingOffset = 0;
  }

  public ViewOffsetBehavior(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.pendingOffset = 0;
  }

  @Override
  public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
    // The child is laid out first, so the top and left recorded below are its fresh positions and
    // applyOffset works from them.
    this.layoutChild(parent, child, layoutDirection);
    // Before the first layout there is no helper, and getCurrentOffset returns 0.
    if (this.offsetHelper == null) {
      this.offsetHelper = new OffsetHelper(child);
    }
    OffsetHelper helper = this.offsetHelper;
    View view = helper.view;
    helper.layoutTop = view.getTop();
    helper.layoutLeft = view.getLeft();
    this.offsetHelper.applyOffset();
    int offset = this.pendingOffset;
    if (offset != 0) {
      OffsetHelper currentHelper = this.offsetHelper;

      // applyOffset is skipped when the helper already holds this offset.
      if (currentHelper.offset != offset) {
        currentHelper.offset = offset;
        currentHelper.applyOffset();
      }

      // Cleared so a later layout does not apply the same request again.
      this.pendingOffset = 0;
    }

    // Returning true tells CoordinatorLayout that this behavior has laid out the child itself.
    return true;
  }

  public final int getCurrentOffset() {
    OffsetHelper helper = this.offsetHelper;
    return helper != null ? helper.offset : 0;
  }

  public void layoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
    parent.l(layoutDirection, child);
  }

  public int getOffset() {
    return this.getCurrentOffset();
  }
}
