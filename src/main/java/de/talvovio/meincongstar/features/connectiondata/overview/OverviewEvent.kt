/*
 * Actions from the overview screen, handled by ConnectionDataViewModel.onEvent.
 */
package de.talvovio.meincongstar.features.connectiondata.overview

sealed class OverviewEvent {
    data object OnDismissErrorDialogClick : OverviewEvent()
    data object OnSettingsClick : OverviewEvent()
}
