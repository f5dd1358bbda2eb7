package obfuscated

import android.os.Bundle
import android.util.Log
import de.talvovio.libs.navigation.NavController

/**
 * A navigation action that navigates to a specific path.
 *
 * Absolute and relative paths are supported. Every path part is a route id, or '..' for
 * navigating up the current back stack in a relative path. When navigating to an absolute path
 * (which starts with a /), the current back stack is kept as far as it matches the path and the
 * rest of the path is pushed on top of it.
 *
 * The given arguments are attached to the last path part.
 */
internal class NavigateToPath(val path: NavigationPath) : NavigationGraphNode() {

    /**
     * Parses a slash-separated string; args go to the last part only.
     */
    constructor(path: String, args: Bundle?) : this(buildPath(path, args))

    override fun navigate(navController: NavController) {
        val pathParts = path.parts

        for (pathPart in pathParts) {
            // Every part's Bundle gets the controller's class loader so its arguments can be read.
            pathPart.arguments.classLoader = navController.resolveClassLoader()
        }

        // Works on a copy; the controller's stack changes only at the end. An unknown route throws
        // before that, leaving it untouched.
        val currentBackStack = navController.getCurrentBackStack().toMutableList()

        val removedStateEntries = mutableListOf<ScreenState>()

        val traverser = pathParts
        if (path.isAbsolute) {
            // navigation to absolute path, discard a part of the current back stack and push the absolute path
            val currentBackStackValues = currentBackStack.map { PathPart(it.route, it.arguments) }
            // Stays -1 when nothing matches, so the whole stack is popped and the whole path
            // pushed. Example: stack a,b,c and path /a/b/d pop c and push d.
            var endOfSameRoutes = -1
            for (i in currentBackStackValues.indices) {
                // getOrNull ends the match once the stack is longer than the path.
                if (currentBackStackValues[i] != pathParts.getOrNull(i)) {
                    break
                }
                endOfSameRoutes = i
            }
            val newPathParts = traverser.subList(endOfSameRoutes + 1, traverser.size)

            // Popping runs top-down because popEntry always removes the last element, whatever
            // entry it is given.
            currentBackStack.subList(endOfSameRoutes + 1, currentBackStack.size).reversed()
                .forEach { popEntry(backStack = currentBackStack, backStackEntry = it, removedStateEntries = removedStateEntries) }

            newPathParts.forEach { route -> pushEntry(navController, currentBackStack, route) }
        } else {
            // navigate to relative path, pop/add in the current back stack
            pathParts.forEach { route ->
                when (route.id) {
                    ".." -> {
                        // ".." on an empty stack does nothing.
                        currentBackStack.lastOrNull()?.let {
                            popEntry(backStack = currentBackStack, backStackEntry = it, removedStateEntries = removedStateEntries)
                        }
                    }
                    else -> {
                        pushEntry(navController, currentBackStack, route)
                    }
                }
            }
        }

        // Popped entries are handed to the controller before the new stack is set.
        navController.discardEntries(removedStateEntries)
        navController.setCurrentBackStack(currentBackStack)
    }

    override fun createNavigator(navController: NavController): NavOptions {
        // Only a path of exactly one ".." uses the pop transition; "../x" uses the enter
        // transition.
        val nextRouteIsGoBackOneEntryRoute = path.parts.size == 1 && path.parts.lastOrNull()?.id == ".."
        val transition = when (nextRouteIsGoBackOneEntryRoute) {
            true -> navController.defaultPopTransition
            false -> navController.defaultEnterTransition
        }
        return NavOptions(transition)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NavigateToPath) return false

        if (path != other.path) return false

        return true
    }

    override fun hashCode(): Int {
        return path.hashCode()
    }

    override fun toString(): String {
        return "NavigateToPath(path=$path)"
    }

    private companion object {

        /**
         * Empty segments are dropped, so "//a/" gives one part and "/" gives none. Null args
         * become an empty Bundle.
         */
        private fun buildPath(path: String, args: Bundle?): NavigationPath {
            // Note: leading '/' is not included in the path parts
            val pathParts = path
                .split("/")
                .filter { it.isNotEmpty() }
            val parsedPath: List<PathPart> = pathParts
                .mapIndexed { index, pathPart ->
                    PathPart(
                        pathPart,
                        if (index == pathParts.lastIndex) {
                            args ?: Bundle()
                        } else {
                            Bundle()
                        },
                    )
                }
            val isAbsolutePath = path.startsWith("/")

            return NavigationPath(
                parsedPath,
                isAbsolutePath,
            )
        }

        private fun popEntry(
            backStack: MutableList<ScreenState>,
            backStackEntry: ScreenState,
            removedStateEntries: MutableList<ScreenState>,
        ) {
            if (Log.isLoggable("NavController", Log.DEBUG)) {
                Log.d("NavController", "Popping $backStackEntry from back stack")
            }
            // Removes the top regardless of backStackEntry, so callers must pass the current last
            // entry.
            backStack.removeLast()
            removedStateEntries += backStackEntry
        }

        private fun pushEntry(
            controller: NavController,
            backStack: MutableList<ScreenState>,
            route: PathPart,
        ) {
            // An id with no registered navigator throws IllegalArgumentException.
            val navigator = controller.navigationRegistry.find(route.id)
                ?: throw IllegalArgumentException("Unknown navigation target $route")

            val backStackEntry = controller.createBackStackEntry(
                route.arguments,
                navigator,
                null,
            )

            if (Log.isLoggable("NavController", Log.DEBUG)) {
                Log.d("NavController", "Pushing $backStackEntry to back stack")
            }
            backStack.add(backStackEntry)
        }
    }
}
