package de.talvovio.meincongstar.features.changetariff

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * A pager as high as its highest page, and at least the given share of the screen's height.
 */
class WrapContentViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {

    private var minScreenPercentage = 0

    /** The pager is at least [percentage] percent of the screen high. */
    fun setMinScreenPercentage(percentage: Int) {
        minScreenPercentage = percentage
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var height = resources.displayMetrics.heightPixels * minScreenPercentage / 100
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
            height = maxOf(height, child.measuredHeight)
        }
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
    }
}
