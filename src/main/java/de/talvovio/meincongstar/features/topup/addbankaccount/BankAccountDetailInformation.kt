/*
 * Compound view that inflates its own detail layout into itself and, once inflation finishes,
 * shows an optional text taken from a styled attribute. animateVisibility fades the view in or
 * out. Visibility becomes VISIBLE when a fade-in starts and GONE only when a fade-out ends, so the
 * view stays on screen for the whole fade.
 */
package de.talvovio.meincongstar.features.topup.addbankaccount

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.widget.RelativeLayout
import android.widget.TextView
import de.talvovio.meincongstar.Styleables
import de.talvovio.meincongstar.ViewIds
import de.talvovio.meincongstar.shared.listener.animation.AnimationListenerAdapter
import de.talvovio.meincongstar.shared.util.ViewInjector
import de.talvovio.meincongstar.shared.util.ViewUtils
import de.talvovio.penny.R

/**
 * Composite view showing additional details when adding a new bank account
 */
class BankAccountDetailInformation(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {

    /**
     * Holds -1 when the attribute is not set, and onFinishInflate then leaves the layout's own
     * text in place.
     */
    private val textResId: Int

    /**
     * Read once at construction and passed to both fade helpers.
     */
    private val animationTime: Int = ViewInjector.resourceInt(this, R.integer.default_animation_time)

    init {
        // Index 0 is the first entry of the styleable array, and -1 is the fallback for a missing
        // attribute. recycle sits in finally so the TypedArray is released even if the read
        // throws.
        textResId = context.theme.obtainStyledAttributes(attrs, Styleables.BankAccountDetailInformation, 0, 0).run {
            try {
                getResourceId(0, -1)
            } finally {
                recycle()
            }
        }
        // Passing this as root attaches the inflated children directly to this RelativeLayout,
        // which is what lets findViewById find the text view later.
        View.inflate(context, R.layout.bank_account_detail_information, this)
    }

    fun animateVisibility(visible: Boolean) {
        val animationToRun = if (visible) {
            ViewUtils.fadeIn(this, animationTime)
        } else {
            ViewUtils.fadeOut(this, animationTime)
        }

        // The listener only adjusts visibility. Showing at start keeps a hidden view from fading
        // in invisibly, and hiding at end keeps the fade-out visible until it completes.
        animationToRun.setAnimationListener(object : AnimationListenerAdapter() {
            override fun onAnimationEnd(animation: Animation) {
                if (!visible) {
                    visibility = View.GONE
                }
            }

            override fun onAnimationStart(animation: Animation) {
                if (visible) {
                    visibility = View.VISIBLE
                }
            }
        })

        startAnimation(animationToRun)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        if (textResId != -1) {
            findViewById<TextView>(ViewIds.BankAccountDetailInformation_tvText)
                    .setText(textResId)
        }
    }
}
