/*
 * Closed set of authentication navigation outcomes: none, show login, forced contract selection,
 * or reauthentication with info text.
 */
package de.talvovio.meincongstar.core.models.oauth

sealed class AuthNavigationEvent {
    data object None: AuthNavigationEvent()
    data class ShowLogin(val clearStack: Boolean): AuthNavigationEvent()
    data object ForceContractSelection: AuthNavigationEvent()
    data class StartReauthentication(val infoText: Int): AuthNavigationEvent()
}
