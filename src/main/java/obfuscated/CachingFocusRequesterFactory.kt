package obfuscated

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester

/**
 * Hands out focus requesters by position for destructuring; each position keeps its requester, so
 * the same ones come back on every recomposition.
 */
class CachingFocusRequesterFactory {
    private val requesters = mutableListOf<FocusRequester>()

    private fun requester(index: Int): FocusRequester {
        while (requesters.size <= index) requesters.add(FocusRequester())
        return requesters[index]
    }

    operator fun component1() = requester(0)
    operator fun component2() = requester(1)
    operator fun component3() = requester(2)
    operator fun component4() = requester(3)
    operator fun component5() = requester(4)
    operator fun component6() = requester(5)
}

/**
 * A [CachingFocusRequesterFactory] remembered for the composition.
 */
@Composable
fun FocusRequester.Companion.rememberCachingFocusRequesterFactory(): CachingFocusRequesterFactory =
    remember { CachingFocusRequesterFactory() }
