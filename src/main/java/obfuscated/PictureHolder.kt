/*
 * Mutable holder for an optional Picture, which stays null until one is assigned.
 */
package obfuscated

import android.graphics.Picture

internal class PictureHolder {
    var picture: Picture? = null
}
