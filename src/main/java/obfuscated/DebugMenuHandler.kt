package obfuscated

import android.app.AlertDialog
import android.content.Context
import de.talvovio.penny.R
import javax.inject.Inject

/**
 * The debug menu of debuggable builds: lists the backend environment the app talks to and hands
 * the chosen one (its base URL) to the caller.
 */
class DebugMenuHandler @Inject constructor() {

    fun openDebugMenu(context: Context, onEnvironmentSelected: (String) -> Unit) {
        val environment = ConfigProvider.getConfig().apiBaseUrl
        AlertDialog.Builder(context)
            .setTitle(R.string.debug_menu_title)
            .setItems(arrayOf(environment)) { _, _ -> onEnvironmentSelected(environment) }
            .setNegativeButton(R.string.dialog_negative, null)
            .show()
    }
}
