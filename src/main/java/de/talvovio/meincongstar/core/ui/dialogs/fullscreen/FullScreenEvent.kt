/*
 * Events the full-screen dialog view sends up; the only one carries the tapped link.
 */
package de.talvovio.meincongstar.core.ui.dialogs.fullscreen

sealed class FullScreenEvent {
    data class OnLinkClick(val link: String) : FullScreenEvent()
}
