package obfuscated

import de.talvovio.meincongstar.core.ui.components.DialogState

/**
 * What the contact data screen shows: the progress or error dialog, the customer's name, the
 * relocation hint, the address form and the phone and e-mail fields.
 */
data class ContactDataUiState(
    val dialogState: DialogState,
    val customer: CustomerName?,
    val relocationInfoState: RelocationInfoBoxState,
    val addressState: AddressFormState,
    val landlineNumberState: FieldState,
    val mobileNumberState: FieldState,
    val emailState: FieldState,
)
