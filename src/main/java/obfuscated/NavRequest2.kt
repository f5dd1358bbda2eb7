package obfuscated

import android.os.Bundle
import android.os.Parcelable
import de.talvovio.libs.navigation.NavController
import de.talvovio.libs.navigation.ResultReceiver
import kotlin.reflect.KClass

/**
 * Opens [route] with [arguments] above the current entry; the result the opened entry leaves is
 * handed to [receiver] with the view model of type [viewModelClass] of the entry that opened it.
 */
class NavRequest2<R : Parcelable?, VM : BaseViewModel>(
    private val viewModelClass: KClass<VM>,
    private val options: NavOptions?,
    private val arguments: Bundle,
    private val route: String,
    private val receiver: ResultReceiver<R, VM>,
) : NavigationGraphNode() {

    override fun navigate(navController: NavController) {
        val stack = navController.getCurrentBackStack()
        val target = navController.navigationRegistry.find(route)
            ?: throw IllegalArgumentException("Unknown navigation target $route")
        arguments.classLoader = navController.resolveClassLoader()
        val resultTarget = ResultTarget(stack.last().scopeId, viewModelClass.java, null, receiver)
        navController.setCurrentBackStack(stack + navController.createBackStackEntry(arguments, target, resultTarget))
    }

    override fun createNavigator(navController: NavController): NavOptions =
        options ?: super.createNavigator(navController)
}
