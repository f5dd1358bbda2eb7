/*
 * Defines the fade transitions used when the shown ScreenState changes, each pairing a fade-in of
 * the new content with a fade-out of the old one, both using FastOutSlowInEasing.
 */
package de.talvovio.meincongstar.core.ui

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.ExperimentalAnimationApi
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.with
import androidx.compose.animation.core.FastOutSlowInEasing
import obfuscated.ScreenState

/**
 * On push, the new content fades in over 200 ms while the old one fades out over 300 ms.
 */
@ExperimentalAnimationApi
val defaultPushTransform: AnimatedContentTransitionScope<ScreenState?>.() -> ContentTransform = {
    fadeIn(
        animationSpec = tween(200, easing = FastOutSlowInEasing)
    ) with fadeOut(
        animationSpec = tween(300, easing = FastOutSlowInEasing)
    )
}

/**
 * On pop the durations are swapped: a 300 ms fade-in and a 200 ms fade-out.
 */
@ExperimentalAnimationApi
val defaultPopTransform: AnimatedContentTransitionScope<ScreenState?>.() -> ContentTransform = {
    fadeIn(
        animationSpec = tween(300, easing = FastOutSlowInEasing)
    ) with fadeOut(
        animationSpec = tween(200, easing = FastOutSlowInEasing)
    )
}
