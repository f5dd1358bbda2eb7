package obfuscated

import javax.inject.Inject

/** Shows the app's dialogs for a screen; the bank account change screen holds one. */
class UiDialogHelper @Inject constructor()
