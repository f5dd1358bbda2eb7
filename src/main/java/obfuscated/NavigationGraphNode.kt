/*
 * Serves as the base for navigation destinations: subclasses navigate with a NavController and may
 * override the options builder, while the companion joins two nodes into a NavRequest.
 */
package obfuscated

import de.talvovio.libs.navigation.NavController

abstract class NavigationGraphNode {

    companion object {
        fun concat(
            currentNode: NavigationGraphNode,
            next: NavigationGraphNode,
        ): NavRequest {
            // Passes the current node first and the next node second, and leaves the third
            // argument null.
            return NavRequest(
                currentNode,
                next,
                null
            )
        }
    }

    abstract fun navigate(navController: NavController)

    /**
     * By default, builds the options from the controller's default enter transition.
     */
    open fun createNavigator(navController: NavController): NavOptions =
        NavOptions(navController.defaultEnterTransition)

}
