package obfuscated

import android.os.Parcelable
import de.talvovio.meincongstar.core.network.mars.link.LinkDto
import kotlinx.parcelize.Parcelize

/**
 * A web link; one that requires a web token is opened through a generated token URL. [text] is
 * what a list of links shows for it.
 */
@Parcelize
data class Link(
    val url: String? = null,
    val requiresWebToken: Boolean = false,
    val text: String? = null,
) : Parcelable {
    /** The kinds of a contract's links a deep link can ask to open. */
    enum class Type {
        PROLONG_CONTRACT,
        DEVICE_PURCHASE,
    }
}

fun LinkDto.link() = Link(url = url, requiresWebToken = requiresWebtoken, text = text)
