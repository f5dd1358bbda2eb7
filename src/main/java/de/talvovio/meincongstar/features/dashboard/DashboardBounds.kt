/*
 * Defines a shared zero-size Rect at the origin, built from a zero Offset with no extent on any
 * side.
 */
package de.talvovio.meincongstar.features.dashboard

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect

val emptyBounds: Rect = run {
    val emptyOffset = Offset(0f, 0f)
    Rect(
        emptyOffset.x - 0f,
        emptyOffset.y - 0f,
        emptyOffset.x + 0f,
        emptyOffset.y + 0f
    )
}
