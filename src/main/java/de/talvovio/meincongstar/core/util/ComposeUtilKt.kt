/*
 * Finds the hosting Activity or FragmentActivity by walking ContextWrapper base contexts. It also
 * remembers Compose scroll states that start from a given position and are passed to onDispose
 * when the composable leaves composition, so a caller can restore a position on entry and store
 * the final one on exit.
 */
package de.talvovio.meincongstar.core.util

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.fragment.app.FragmentActivity
import obfuscated.ScrollPosition

/**
 * Recurses through baseContext and returns null once the chain reaches a context that is neither
 * an Activity nor a wrapper, as with an Application context.
 */
fun Context.findActivity(): Activity? {
    if (this is Activity) return this
    if (this is ContextWrapper) return baseContext.findActivity()
    return null
}

fun findFragmentActivity(context: Context): FragmentActivity? {
    if (context is FragmentActivity) return context
    if (context is ContextWrapper) return findFragmentActivity(context.baseContext)
    return null
}

@Composable
fun rememberColumnScrollState(
    initial: Int,
    onDispose: (ScrollState) -> Unit
): ScrollState {
    val scrollState = rememberSaveable(saver = ScrollState.Saver) {
        ScrollState(initial)
    }

    // The constant key starts the effect once and never restarts it, so the onDispose captured at
    // first composition is the one called, even if later recompositions pass another lambda.
    DisposableEffect(null) {
        this.onDispose {
            onDispose(scrollState)
        }
    }

    return scrollState
}

@Composable
fun rememberLazyGridScrollPosition(
    scrollState: ScrollPosition,
    onDispose: (LazyGridState) -> Unit
): LazyGridState {
    // Index and offset are read only when the state is first created; later ScrollPosition values
    // do not move the grid.
    val state = rememberLazyGridState(
        initialFirstVisibleItemIndex = scrollState.index,
        initialFirstVisibleItemScrollOffset = scrollState.offset,
    )

    DisposableEffect(null) {
        this.onDispose {
            onDispose(state)
        }
    }

    return state
}

@Composable
fun rememberLazyListScrollPosition(
    scrollState: ScrollPosition,
    onDispose: (LazyListState) -> Unit
): LazyListState {
    val state = rememberLazyListState(
        initialFirstVisibleItemIndex = scrollState.index,
        initialFirstVisibleItemScrollOffset = scrollState.offset,
    )

    DisposableEffect(null) {
        this.onDispose {
            onDispose(state)
        }
    }

    return state
}
