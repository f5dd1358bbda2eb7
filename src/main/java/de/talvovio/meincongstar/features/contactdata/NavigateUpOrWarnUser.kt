/*
 * Handles leaving the contact-data form. If the form produces no change against the customer's
 * current data, the screen is simply popped; otherwise a dialog warns that changes will be lost.
 * Phone fields are parsed on a background dispatcher, and a parse failure is logged and treated
 * like unsaved changes, so the warning still appears.
 */
package de.talvovio.meincongstar.features.contactdata

import de.talvovio.libs.navigation.NavController
import de.talvovio.meincongstar.features.contactdata.ChangeContactDataViewModel.ErrorDialog
import de.talvovio.meincongstar.features.contactdata.ChangeContactDataViewModel.InvalidPhoneNumberException
import de.talvovio.meincongstar.features.contactdata.ContactDataAction.DismissErrorDialogAction
import de.talvovio.meincongstar.features.contactdata.ContactDataAction.ForceNavigateUpAction
import de.talvovio.penny.R
import kotlinx.coroutines.withContext
import obfuscated.AddressData
import obfuscated.AppDispatchers
import obfuscated.AppLogger
import obfuscated.ContactData
import obfuscated.FormState

internal suspend fun ChangeContactDataViewModel.navigateUpOrWarnUser(customerValue: ContactData) {
    // The address is taken straight from the field texts and marked as not validated.
    val address = AddressData(
        street = streetField.text.value,
        houseNumber = houseNumberField.text.value,
        zip = zipCodeField.text.value,
        city = cityField.text.value,
        isValidated = false,
    )
    try {
        val formState = withContext(AppDispatchers.background) {
            val landLine = parseAreaCodeAndNumber(landLineField)
            val mobile = parseAreaCodeAndNumber(mobileField)
            FormState(
                address.street,
                address.houseNumber,
                address.zip,
                address.city,
                address.isValidated,

                landLine.first,
                landLine.second,

                mobile.first,
                mobile.second,

                emailField.text.value,
            )
        }

        // Only a form with no changes leaves directly; any change falls through to the warning.
        if (!buildChangeRequest(formState, customerValue).containsChanges()) {
            NavController.popBackStack(navController)
            return
        }
    } catch (e: InvalidPhoneNumberException) {
        // Caught so that an unparseable phone number leads to the warning rather than an exit;
        // other exceptions propagate.
        AppLogger.warn(e, "Could not parse the phone number with libphonenumber")
    }

    val errorMessage =
        resources.getString(R.string.change_contact_data_warn_losing_changes_message)

    // "Continue" only dismisses the dialog and keeps the user on the form, while "cancel" forces
    // navigation up.
    errorDialogState.dispatchOnMainThread(
        ErrorDialog(
            R.string.change_contact_data_warn_losing_changes_title,
            errorMessage,
            R.string.change_contact_data_warn_losing_changes_continue,
            DismissErrorDialogAction,
            R.string.change_contact_data_warn_losing_changes_cancel,
            ForceNavigateUpAction
        )
    )
}
