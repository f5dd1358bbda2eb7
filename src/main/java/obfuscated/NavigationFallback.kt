package obfuscated

import de.talvovio.libs.navigation.NavController

/**
 * Runs when an operation emptied the current back stack: the emptied stack is given up and the
 * stack used before it becomes the current one. The first stack is kept, even when empty.
 */
class NavigationFallback : NavigationGraphNode() {

    override fun navigate(navController: NavController) {
        val keys = navController.stackKeys
        if (keys.size > 1) {
            navController.backStacks.remove(keys.removeAt(keys.lastIndex))
            navController.currentStackKey = keys.last()
            navController.notifyStackChanged()
        }
    }
}
