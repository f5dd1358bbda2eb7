package obfuscated

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import de.talvovio.libs.navigation.NavController

/**
 * A destination of the [NavController]: it is built by its [NavigationEntry] for a back stack
 * entry, entered when it becomes part of the visible stack and created with the entry's
 * lifecycle owner.
 */
interface Screen {

    fun onEnter(activity: ComponentActivity, screenState: ScreenState, navController: NavController)

    fun onCreate(activity: ComponentActivity, viewLifecycleOwner: ScreenLifecycleOwner, backStackEntry: ScreenState)

    @Composable
    fun Body()

    @Composable
    fun TopBar()

    @Composable
    fun BottomBar()
}
