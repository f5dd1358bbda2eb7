package de.talvovio.meincongstar.shared.view.animation

import android.view.animation.Animation

/**
 * An [Animation.AnimationListener] whose callbacks do nothing, so a listener overrides only the
 * ones it needs.
 */
abstract class AnimationListenerAdapter : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) = Unit

    override fun onAnimationEnd(animation: Animation) = Unit

    override fun onAnimationRepeat(animation: Animation) = Unit
}
