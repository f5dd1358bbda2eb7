/*
 * Builds the screen's ContactDataUiState from seven separately produced parts. It is a function
 * object, so it can be passed wherever a seven-argument combining function is expected.
 */
package de.talvovio.meincongstar.features.contactdata

import de.talvovio.meincongstar.core.ui.components.DialogState
import obfuscated.AddressState
import obfuscated.ContactDataUiState
import obfuscated.ErrorDialogState
import obfuscated.FieldState
import obfuscated.RelocationInfoBoxState

internal object UiStateCombiner :
    (DialogState, ErrorDialogState?, RelocationInfoBoxState, AddressState, FieldState, FieldState, FieldState) -> ContactDataUiState {
    /**
     * Each argument goes unchanged into the matching ContactDataUiState field. The phone arguments
     * are renamed on the way: landLineLineNumber feeds landlinePhoneNumberFieldState and
     * mobileLineNumber feeds mobilePhoneNumberFieldState.
     */
    override fun invoke(
        progressState: DialogState,
        errorDialogState: ErrorDialogState?,
        relocationInfoBoxState: RelocationInfoBoxState,
        addressState: AddressState,
        landLineLineNumber: FieldState,
        mobileLineNumber: FieldState,
        email: FieldState,
    ) = ContactDataUiState(
        progressState = progressState,
        errorDialogState = errorDialogState,
        relocationInfoBoxState = relocationInfoBoxState,
        addressState = addressState,
        landlinePhoneNumberFieldState = landLineLineNumber,
        mobilePhoneNumberFieldState = mobileLineNumber,
        emailAddressFieldState = email,
    )
}
