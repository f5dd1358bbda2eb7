/*
 * Base class holding nullable layout coordinates that callers set and read.
 */
package obfuscated

import androidx.compose.ui.layout.LayoutCoordinates

internal abstract class ProviderHolder {

    var provider: LayoutCoordinates? = null
}
