package de.talvovio.meincongstar.shared.util

import android.app.Activity
import android.content.ContextWrapper
import android.view.View
import android.util.TypedValue
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.TextView
import androidx.annotation.IntegerRes
import androidx.annotation.StyleRes
import androidx.core.widget.TextViewCompat
import com.google.android.material.tabs.TabLayout
import de.talvovio.meincongstar.features.main.BaseActivity

object ViewUtils {

    /**
     * The activity whose window shows [view], found through the wrappers of its context; null
     * when the view belongs to no activity.
     */
    @JvmStatic
    fun getActivity(view: View): Activity? =
        generateSequence(view.context) { context -> (context as? ContextWrapper)?.baseContext }
            .firstOrNull { it is Activity } as Activity?

    /** The older app's activity ([BaseActivity]) that shows [view]; null in any other activity. */
    @JvmStatic
    fun findActivity(view: View): BaseActivity? = getActivity(view) as? BaseActivity

    /** [dp] density-independent pixels in pixels of [view]'s screen. */
    @JvmStatic
    fun dpToPx(view: View, dp: Float): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, view.resources.displayMetrics)

    /** The duration in milliseconds that the integer resource [durationRes] gives. */
    @JvmStatic
    fun getAnimationTime(view: View, @IntegerRes durationRes: Int): Int = view.resources.getInteger(durationRes)

    /** An animation that fades [view] in over [duration] milliseconds; the caller starts it. */
    @JvmStatic
    fun fadeIn(view: View, duration: Int): Animation = fade(0f, 1f, duration)

    /** An animation that fades [view] out over [duration] milliseconds; the caller starts it. */
    @JvmStatic
    fun fadeOut(view: View, duration: Int): Animation = fade(1f, 0f, duration)

    private fun fade(from: Float, to: Float, duration: Int): Animation =
        AlphaAnimation(from, to).apply { this.duration = duration.toLong() }

    /** Sets the text appearance [style] on the title of [tab] in [tabLayout]. */
    @JvmStatic
    fun setTabTextStyle(tabLayout: TabLayout, tab: TabLayout.Tab, @StyleRes style: Int) {
        val tabView = (tabLayout.getChildAt(0) as? android.view.ViewGroup)?.getChildAt(tab.position) as? android.view.ViewGroup ?: return
        for (i in 0 until tabView.childCount) {
            (tabView.getChildAt(i) as? TextView)?.let { TextViewCompat.setTextAppearance(it, style) }
        }
    }
}
