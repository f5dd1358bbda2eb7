/*
 * Gives the two possible answers to a confirmation prompt: confirm or cancel.
 */
package de.talvovio.meincongstar.features.simcard.manage

sealed class ConfirmationChoice {
    data object Confirm : ConfirmationChoice()
    data object Cancel : ConfirmationChoice()
}
