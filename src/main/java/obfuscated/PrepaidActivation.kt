package obfuscated

import android.content.res.Resources
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import de.talvovio.penny.R

/**
 * Whether a prepaid card is activated in the app (true) or on the web page (false).
 */
fun Resources.isInAppPrepaidActivation(): Boolean = getBoolean(R.bool.in_app_prepaid_activation)

@Composable
fun isInAppPrepaidActivation(): Boolean = LocalContext.current.resources.isInAppPrepaidActivation()
