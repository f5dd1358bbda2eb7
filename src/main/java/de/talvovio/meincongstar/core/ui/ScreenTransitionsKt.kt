package de.talvovio.meincongstar.core.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.with
import obfuscated.Easings
import obfuscated.ScreenState

/**
 * Push: the incoming screen fades in over 200 ms while the outgoing one fades out over 300 ms.
 */
@ExperimentalAnimationApi
val defaultPushTransform: AnimatedContentScope<ScreenState>.() -> ContentTransform = {
    fadeIn(
        animationSpec = tween(200, easing = Easings.Standard)
    ) with fadeOut(
        animationSpec = tween(300, easing = Easings.Standard)
    )
}

/**
 * Pop mirrors push: 300 ms fade-in, 200 ms fade-out.
 */
@ExperimentalAnimationApi
val defaultPopTransform: AnimatedContentScope<ScreenState>.() -> ContentTransform = {
    fadeIn(
        animationSpec = tween(300, easing = Easings.Standard)
    ) with fadeOut(
        animationSpec = tween(200, easing = Easings.Standard)
    )
}
