package obfuscated

import de.talvovio.libs.navigation.NavController

/** A node that changes nothing; chains start with it. */
class EmptyNode : NavigationGraphNode() {
    override fun navigate(navController: NavController) = Unit
}

/**
 * Makes the back stack [key] the current one (the bottom bar's tabs are such stacks), creating
 * it when it does not exist yet.
 */
class SwitchStack(val key: String) : NavigationGraphNode() {
    override fun navigate(navController: NavController) {
        navController.stackKeys.remove(key)
        navController.stackKeys.add(key)
        navController.currentStackKey = key
        navController.backStacks.getOrPut(key) { emptyList() }
        navController.notifyStackChanged()
    }
}

/** Removes every entry of the current back stack. */
class ClearStack : NavigationGraphNode() {
    override fun navigate(navController: NavController) {
        navController.discardEntries(navController.getCurrentBackStack().reversed())
        navController.setCurrentBackStack(emptyList())
    }
}

/**
 * Leaves [entry]: it and the entries above it on the current back stack are removed (a screen
 * closing itself; the stack may end up empty).
 */
class NavDirections(val entry: ScreenState) : NavigationGraphNode() {
    override fun navigate(navController: NavController) {
        val stack = navController.getCurrentBackStack()
        val index = stack.indexOf(entry)
        if (index == -1) return
        navController.discardEntries(stack.subList(index, stack.size).reversed())
        navController.setCurrentBackStack(stack.subList(0, index))
    }

    override fun createNavigator(navController: NavController): NavOptions = NavOptions(navController.defaultPopTransition)
}

/**
 * Drops every back stack and shows the login alone, as after a logout. A login already shown
 * stays, so that a login going on in it goes on.
 */
fun NavController.resetToLogin() {
    val login = getCurrentBackStack().lastOrNull()?.takeIf { it.route == "login" }
    navigate(if (login != null) ClearAll(login) else ClearAll().then(NavigateToPath("/login", null)))
}

/** Removes the entries of every back stack but [keep] and leaves only the first stack, holding [keep] if given. */
private class ClearAll(private val keep: ScreenState? = null) : NavigationGraphNode() {
    override fun navigate(navController: NavController) {
        navController.backStacks.values.forEach { stack -> navController.discardEntries(stack.reversed().filter { it != keep }) }
        val first = navController.stackKeys.first()
        navController.backStacks.clear()
        navController.backStacks[first] = listOfNotNull(keep)
        navController.stackKeys.retainAll(listOf(first))
        navController.currentStackKey = first
        navController.notifyStackChanged()
    }
}
