package obfuscated

import android.os.Bundle

/** A screen to open: its route and the arguments it gets. */
data class Destination(val route: String, val arguments: Bundle? = null)
