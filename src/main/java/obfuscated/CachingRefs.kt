package obfuscated

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.focus.FocusRequester

/**
 * Focus requesters, destructured as many as needed, that stay the same across recompositions.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun FocusRequester.Companion.rememberCachingRefs(): FocusRequester.Companion.FocusRequesterFactory =
    remember { FocusRequester.createRefs() }
