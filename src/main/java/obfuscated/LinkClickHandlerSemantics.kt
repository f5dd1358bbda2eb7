package obfuscated

import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.semantics.SemanticsPropertyReceiver

/**
 * The handler that opens the links of an HTML text (link index and target), so accessibility
 * services and tests can reach the links.
 */
val LinkClickHandlerKey = SemanticsPropertyKey<(Int, String?) -> Unit>("LinkClickHandler")

var SemanticsPropertyReceiver.linkClickHandler by LinkClickHandlerKey
