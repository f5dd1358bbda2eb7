/*
 * Keeps a view visually in place when an insets animation starts, then slides it to its new
 * laid-out position. onPrepare records the view's screen top before the insets change. onStart
 * reads the new top and offsets the view by the difference. onProgress moves that offset toward 0
 * using one animation's interpolated fraction, and onEnd clears it.
 */
package obfuscated;

import android.view.View;

import java.util.Iterator;
import java.util.List;

public final class TranslationInsetsCallback extends InsetsAnimation.Callback {
    public final View view;
    /**
     * Screen y of the view captured in onPrepare, before the layout for the new insets.
     */
    public int initialTop;
    /**
     * Starting offset computed in onStart; onProgress interpolates from this value toward 0.
     */
    public int translationY;
    public final int[] location = new int[2];

    public TranslationInsetsCallback(View view) {
        super(0);
        this.view = view;
    }

    @Override
    public final void onEnd(InsetsAnimation animation) {
        view.setTranslationY(0.0f);
    }

    @Override
    public final void onPrepare() {
        int[] location = this.location;
        view.getLocationOnScreen(location);
        initialTop = this.location[1];
    }

    @Override
    public final WindowInsetsState onProgress(WindowInsetsState insets, List<InsetsAnimation> runningAnimations) {
        Iterator iter = runningAnimations.iterator();

        while(iter.hasNext()) {
            InsetsAnimation animation = (InsetsAnimation) iter.next();
            // Only the first running animation whose type mask has the 8 bit set drives the
            // offset; the others are ignored, and if none match the view is left unchanged.
            if( (animation.impl.getTypeMask() & 8) != 0) {
                float translation = AnimationMath.lerp(this.translationY, 0, animation.impl.getInterpolatedFraction());
                view.setTranslationY(translation);
                break;
            }
        }

        return insets;
    }

    @Override
    public final InsetsAnimation.Bounds onStart(InsetsAnimation.Bounds animation) {
        int[] location = this.location;
        view.getLocationOnScreen(location);
        int top = this.location[1];
        // Example: a top of 1200 before and 900 after gives +300, so the view first draws at its
        // old spot, and onProgress then moves the offset from 300 toward 0.
        int translation = this.initialTop - top;
        this.view.setTranslationY((float)translation);
        this.translationY = translation;
        return animation;
    }
}
