package obfuscated

/**
 * Lets app code ask for one of the dashboard's dialogs; the dashboard shows it when its turn
 * comes.
 */
interface DialogProvider {
    fun activateDialog(sharedDialog: StoreRatingPrompt)
}
