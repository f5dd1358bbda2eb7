package de.talvovio.meincongstar.core.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

/**
 * Observe the lifecycle [event] and execute [onEvent]
 */
@Composable
fun LifecycleEvent(
    event: Lifecycle.Event,
    onEvent: () -> Unit
) {
    // Safely update the current lambdas when a new one is provided
    val currentOnEvent by rememberUpdatedState(onEvent)
    // If the lifecycle changes, dispose and reset the effect
    val lifecycleOwner = LocalLifecycleOwner.current
    val lifecycle = lifecycleOwner.lifecycle
    // Keyed only on the lifecycle, so a new owner re-registers the observer. On adding, the
    // lifecycle replays events up to its current state, so an already started owner fires
    // ON_CREATE and ON_START at once.
    DisposableEffect(lifecycle) {
        // Create an observer that triggers our remembered callback
        val observer = LifecycleEventObserver { _, lifecycleEvent ->
            if (lifecycleEvent == event) currentOnEvent()
        }
        // Add the observer to the lifecycle
        lifecycle.addObserver(observer)
        // When the effect leaves the Composition, remove the observer
        onDispose {
            lifecycle.removeObserver(observer)
        }
    }
}
