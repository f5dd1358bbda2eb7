package obfuscated

import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import de.talvovio.penny.R

/** The app's own deep link to the place named [name] (e.g. CONTRACTS). */
fun Resources.getDeepLink(name: String): Uri =
    Uri.parse("${getString(R.string.deep_link_scheme)}://${name.lowercase()}")

/** A widget's options as plain values, to tell one state of a widget from another. */
fun Bundle.toOptionsMap(): Map<String, Any> =
    keySet().mapNotNull { key -> @Suppress("DEPRECATION") get(key)?.let { key to it } }.toMap()
