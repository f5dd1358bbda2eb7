package obfuscated

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A deep link turned into navigation: the [path] to show and the tab ([destination]) it belongs
 * to, if any. The MainActivity receives it as the intent extra "ResolvedDeepLink".
 */
@Parcelize
class ResolvedDeepLink(val path: NavigationPath, val destination: String?) : Parcelable
