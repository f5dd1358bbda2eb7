package obfuscated

import de.talvovio.libs.navigation.NavController

/**
 * Goes one screen back; when that leaves no screen to show, the app's task is closed.
 */
fun NavController.navigateUpOrExit() {
    popBackStack()
    if (getCurrentBackStack().isEmpty()) {
        activity?.finishAffinity()
    }
}
