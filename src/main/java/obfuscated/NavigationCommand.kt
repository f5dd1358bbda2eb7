package obfuscated

import de.talvovio.libs.navigation.NavController

/** Takes [entry] alone off the current back stack; the entries above it stay. */
class NavigationCommand(val entry: ScreenState) : NavigationGraphNode() {
    override fun navigate(navController: NavController) {
        val stack = navController.getCurrentBackStack()
        if (entry !in stack) return
        navController.discardEntries(listOf(entry))
        navController.setCurrentBackStack(stack - entry)
    }

    override fun createNavigator(navController: NavController): NavOptions = NavOptions(navController.defaultEnterTransition)
}
