package obfuscated

import de.talvovio.libs.navigation.NavController

/**
 * Runs [first], then [next] unless [condition] says no; the transition is the one of [next].
 */
class NavRequest(
    val first: NavigationGraphNode,
    val next: NavigationGraphNode,
    val condition: (() -> Boolean)?,
) : NavigationGraphNode() {

    override fun navigate(navController: NavController) {
        first.navigate(navController)
        if (condition?.invoke() != false) {
            next.navigate(navController)
        }
    }

    override fun createNavigator(navController: NavController): NavOptions = next.createNavigator(navController)
}

/** Chains [next] after this node; [condition] decides when the chain runs whether [next] runs. */
fun NavigationGraphNode.then(next: NavigationGraphNode, condition: (() -> Boolean)? = null): NavigationGraphNode =
    NavRequest(this, next, condition)
