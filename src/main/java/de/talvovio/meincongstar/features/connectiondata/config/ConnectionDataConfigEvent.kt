/*
 * Events the connection data settings screen sends to its view model: configure with both toggles,
 * dismiss error, navigate up.
 */
package de.talvovio.meincongstar.features.connectiondata.config

sealed class ConnectionDataConfigEvent {
    data class OnConfigureConnectionDataClick(val active: Boolean, val useShortFormat: Boolean) :
        ConnectionDataConfigEvent()

    data object OnDismissErrorDialogClick : ConnectionDataConfigEvent()
    data object NavigateUp : ConnectionDataConfigEvent()
}
