package de.talvovio.meincongstar.shared.ui.customviews

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import de.talvovio.penny.R

/**
 * A row of dots below a pager, one per page, the current page's dot filled. While it listens for
 * changes, it follows the pager's pages and their number.
 */
class CircleIndicator(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private var viewPager: ViewPager? = null
    private var observedAdapter: PagerAdapter? = null
    private var listening = true

    private val pageListener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            if (listening) showDots()
        }
    }

    private val dataSetObserver = object : android.database.DataSetObserver() {
        override fun onChanged() {
            if (listening) showDots()
        }
    }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
    }

    fun setViewPager(viewPager: ViewPager) {
        this.viewPager?.removeOnPageChangeListener(pageListener)
        this.viewPager = viewPager
        viewPager.addOnPageChangeListener(pageListener)
        observedAdapter?.unregisterDataSetObserver(dataSetObserver)
        observedAdapter = viewPager.adapter
        observedAdapter?.registerDataSetObserver(dataSetObserver)
        showDots()
    }

    /** While not listening, the dots stay as they are; listening again shows the pager's state. */
    fun setListeningForChanges(listening: Boolean) {
        this.listening = listening
        if (listening) showDots()
    }

    private fun showDots() {
        removeAllViews()
        val pager = viewPager ?: return
        val count = pager.adapter?.count ?: 0
        val size = resources.getDimensionPixelSize(R.dimen.circle_indicator_size)
        for (i in 0 until count) {
            addView(View(context).apply {
                layoutParams = LayoutParams(size, size).apply { setMargins(size / 2, 0, size / 2, 0) }
                background = ContextCompat.getDrawable(
                    context,
                    if (i == pager.currentItem) R.drawable.circle_indicator_selected else R.drawable.circle_indicator_unselected
                )
            })
        }
    }
}
