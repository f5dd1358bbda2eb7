/*
 * RecyclerView that, once inflated, falls back to a fall-down layout animation loaded from
 * resources when none is set. The animation's duration is scaled by the device's animator duration
 * scale setting.
 */
package de.talvovio.meincongstar.core.ui.customviews;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;

public class AnimatedRecyclerView extends RecyclerView {
    public AnimatedRecyclerView(Context context, AttributeSet attrs) {
        // Passes defStyleAttr 0. The Kotlin null check on context runs only after the super call.
        super(context, attrs, 0);

        Intrinsics.checkNotNullParameter(context, "context");
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        // A layout animation already set by the end of inflation, for example from an XML
        // attribute, is kept as is and not scaled.
        if (this.getLayoutAnimation() == null) {
            LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this.getContext(), de.talvovio.penny.R.anim.recycler_view_fall_down_layout);
            Animation ani = controller.getAnimation();
            // Example: a 300 ms base duration with scale 0.5 gives 150 ms, and scale 0 gives 0 ms.
            // If the setting is missing, the scale falls back to 1.0 and the duration stays 300
            // ms.
            float oldDuration = (float)ani.getDuration();
            ContentResolver contentResolver = this.getContext().getContentResolver();
            Intrinsics.checkNotNullExpressionValue(contentResolver, "getContentResolver(...)");
            // Scale the layout animation by the system animator duration scale
            ani.setDuration((long)(Settings.Global.getFloat(contentResolver, "animator_duration_scale", 1.0F) * oldDuration));
            // Set only after the duration change, so the controller carries the scaled animation.
            this.setLayoutAnimation(controller);
        }

    }
}
