/*
 * Shows the mixer screen bound to MixerViewModel and fades parts of it in and out as the view
 * model's flags change. onCreateView binds the layout, reads the animation time, then observes
 * madeiraFlag and the new mix's hasCheckoutItems. The first sets prepaidInfoVisible, which the
 * second reads when deciding whether to fade the prepaid info text. Checkout changes fade the
 * new-mix view, and only when that fade ends are the no-change texts and the continue button
 * updated.
 */
package de.talvovio.meincongstar.features.options.mixer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import androidx.fragment.app.viewModels
import de.talvovio.meincongstar.databinding.MixerBinding
import de.talvovio.meincongstar.features.main.BaseFragment
import de.talvovio.meincongstar.shared.view.animation.AnimationListenerAdapter
import de.talvovio.meincongstar.shared.ui.customviews.InfoTextView
import de.talvovio.meincongstar.shared.util.ViewUtils
import de.talvovio.penny.R

class MixerFragment : BaseFragment() {

    /**
     * Filled in onCreateView before the observers are registered, so every fade uses it.
     */
    private var animationDuration = 0
    /**
     * Last applied checkout state. It starts false, so a first update of false or null changes
     * nothing.
     */
    private var hasCheckoutItems: Boolean = false
    private var prepaidInfoVisible: Boolean = false
    lateinit var binding: MixerBinding
    private val viewModel by viewModels<MixerViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = MixerBinding.inflate(inflater).apply {
            lifecycleOwner = viewLifecycleOwner
            viewModel = this@MixerFragment.viewModel
        }

        animationDuration =
            ViewUtils.getAnimationTime(binding.root, R.integer.default_animation_time)

        viewModel.madeiraFlag.observe(viewLifecycleOwner) { show ->
            setShowPrepaidInfo(show)
        }

        viewModel.newMix.hasCheckoutItems.observe(viewLifecycleOwner) { hasItems ->
            setHasCheckoutItems(hasItems)
        }

        return binding.root
    }

    private fun animateView(view: View, shouldShow: Boolean, listener: Animation.AnimationListener?) {
        val animation = if (shouldShow)
            ViewUtils.fadeIn(view, animationDuration)
        else ViewUtils.fadeOut(view, animationDuration)

        animation.setAnimationListener(object : Animation.AnimationListener {
            // A fade-in makes the view visible as it starts. A fade-out sets GONE only after it
            // ends, so the view stays visible while it fades.
            override fun onAnimationStart(animation: Animation) {
                if (shouldShow) {
                    view.visibility = View.VISIBLE
                }
                listener?.onAnimationStart(animation)
            }

            override fun onAnimationRepeat(animation: Animation) {
                listener?.onAnimationRepeat(animation)
            }

            override fun onAnimationEnd(animation: Animation) {
                if (!shouldShow) {
                    view.visibility = View.GONE
                }
                listener?.onAnimationEnd(animation)
            }
        })
        view.startAnimation(animation)
    }

    fun setHasCheckoutItems(input: Boolean?) {
        // Null counts as false, so null arriving after false is ignored as well.
        val b = input == true
        if (b == hasCheckoutItems) {
            return
        }

        hasCheckoutItems = b
        // The prepaid text fades with the checkout state only if madeiraFlag was last true.
        // Otherwise it is left as it is.
        if (prepaidInfoVisible) {
            animateView(binding.prepaidAccountInfoText, b, null)
        }

        // The button stays hidden during the fade and is shown again in onAnimationEnd, whichever
        // direction the fade ran.
        binding.continueOrderButton.visibility = View.GONE

        animateView(requireView().findViewById<View>(R.id.mixer_new_mix)!!, b, object : AnimationListenerAdapter() {
            override fun onAnimationEnd(animation: Animation) {
                // With items, the no-change title and text are hidden. Without items, they return.
                val visibility = if (b) View.GONE else View.VISIBLE
                binding.mixerNoChangeInfoText.visibility = visibility
                binding.mixerNoChangeInfoTitle.visibility = visibility
                binding.continueOrderButton.visibility = View.VISIBLE
            }
        })
    }

    private fun setShowPrepaidInfo(showPrepaidInfo: Boolean?) {
        // A false or null flag hides the prepaid text at once, without animation. A true flag only
        // records the state and does not show the text.
        prepaidInfoVisible = showPrepaidInfo == true
        if (!prepaidInfoVisible) {
            requireView().findViewById<InfoTextView>(R.id.prepaid_account_info_text)!!.visibility = View.GONE
        }
    }
}
