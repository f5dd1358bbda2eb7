/*
 * Logs a failed customer update and shows an error dialog with a localized message. Its positive
 * button forces navigation up, and its negative button retries by dispatching
 * UpdateCustomerDataAction again.
 */
package de.talvovio.meincongstar.features.contactdata

import de.talvovio.meincongstar.features.contactdata.ChangeContactDataViewModel.ErrorDialog
import de.talvovio.meincongstar.features.contactdata.ContactDataAction.ForceNavigateUpAction
import de.talvovio.meincongstar.features.contactdata.ContactDataAction.UpdateCustomerDataAction
import de.talvovio.penny.R
import obfuscated.AppLogger

internal suspend fun ChangeContactDataViewModel.handleFetchError(throwable: Throwable) {
    AppLogger.error(throwable, "Could not update customer data!")
    val errorMessage = resources.getString(R.string.change_contact_data_customer_call_failed)
    errorDialogState.dispatchOnMainThread(
        ErrorDialog(
        headlineResId = R.string.error_dialog_header,
        message = errorMessage,
        positiveResId = R.string.dialog_positive,
        positiveAction = ForceNavigateUpAction,
        negativeResId = R.string.dialog_retry,
        negativeAction = UpdateCustomerDataAction
    ))
}
