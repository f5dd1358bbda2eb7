/*
 * A layout that inflates its own child views, can take its detail text from a styled attribute,
 * and animates itself open or closed. The constructor reads the text resource id and inflates the
 * layout. onFinishInflate then puts that text into the detail TextView once the children exist.
 * setShowDetailsContainer picks an expand or a collapse animation, and VisibilityAnimationListener
 * changes the view's visibility at the start or the end of that animation.
 */
package de.talvovio.meincongstar.features.changebankaccount

import android.content.Context
import android.provider.Settings
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.widget.RelativeLayout
import android.widget.TextView

import de.talvovio.meincongstar.shared.view.animation.AnimationListenerAdapter
import de.talvovio.penny.R

import obfuscated.CollapseAnimation
import obfuscated.ExpandAnimation
import de.talvovio.penny.R.styleable as Styleables

class BankAccountDetailInformation constructor(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {

    /**
     * The default animation time is multiplied by the system animator duration scale, which falls
     * back to 1 when the setting is missing. For example, 300 with a scale of 0.5 gives 150, and a
     * scale of 0 gives 0.
     */
    private val animationDuration: Int = (context.resources.getInteger(R.integer.default_animation_time) *
                Settings.Global
            .getFloat(context.contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 1f))
                .toInt()

    /** The id of the text to show as the description.  */
    private val detailTextResId: Int

    init {
        var a = context.theme.obtainStyledAttributes(
            attrs,
            Styleables.bankAccountDetailInformation,
            0, 0
        )
        try {
            // -1 marks a missing attribute; onFinishInflate checks for it and then leaves the text
            // unset.
            detailTextResId = a.getResourceId(0, -1)
        } finally {
            // recycle runs in finally, so the styled attributes are released even when reading the
            // resource id throws.
            a.recycle()
        }

        View.inflate(context, R.layout.bank_account_detail_information, this)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // The safe call skips setting the text when the inflated layout has no view with this id.
        if (detailTextResId != -1) (findViewById<TextView>(R.id.initial_topup_bankaccount_detail_text))?.setText(detailTextResId)
    }

    /**
     * Expands and collapses the details container.
     * @param shouldShow True, if the details container should be expanded. False otherwise.
     */
    fun setShowDetailsContainer(shouldShow: Boolean) {
        val animation =
            if (shouldShow) {
                // Measuring at the parent's exact width with an unspecified height gives the full
                // content height that the expand animation grows to. The cast needs the parent to
                // be a View. The collapse branch uses whatever measuredHeight the last measure
                // pass left.
                measure(
                    MeasureSpec.makeMeasureSpec((parent as View).width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                )
                ExpandAnimation(measuredHeight
                , this)
                    .apply {
                        duration = animationDuration.toLong()
                    }
            } else {
                CollapseAnimation(measuredHeight,
                    this)
                    .apply {
                        duration = animationDuration.toLong()
                    }
            }

        // The listener makes the view visible when an expand starts, so it shows while it grows.
        // It sets GONE only when a collapse ends, so the shrinking stays visible until it
        // finishes.
        animation.setAnimationListener(VisibilityAnimationListener(shouldShow, this))
        startAnimation(animation)
    }

    class VisibilityAnimationListener(
        private val shouldShow: Boolean,
        private val information: BankAccountDetailInformation
    ) : AnimationListenerAdapter() {
        override fun onAnimationStart(animation: Animation) {
            if (shouldShow) {
                information.visibility = View.VISIBLE
            }
        }

        override fun onAnimationEnd(animation: Animation) {
            if (!shouldShow) {
                information.visibility = View.GONE
            }
        }
    }
}
