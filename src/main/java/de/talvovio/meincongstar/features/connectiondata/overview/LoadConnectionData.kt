/*
 * Clears the error dialog, then refreshes the repository's records; exceptions propagate.
 */
package de.talvovio.meincongstar.features.connectiondata.overview

internal suspend fun ConnectionDataViewModel.loadConnectionData() {
    errorDialogEvent.value = null
    repository.refreshConnectionData()
}
