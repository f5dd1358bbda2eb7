package obfuscated

import de.talvovio.meincongstar.core.dialog.DialogName
import de.talvovio.meincongstar.core.dialog.DialogPriority
import javax.inject.Inject

/**
 * Creates the list of dialogs the dashboard knows, each inactive and never shown.
 */
class DialogCreatorFacade @Inject constructor() {
    fun createDialogs(): List<DialogPriority> = DialogName.entries.map { DialogPriority(name = it) }
}
