package obfuscated

import de.talvovio.meincongstar.core.network.mars.link.LinkDto

/**
 * A web link; one that requires a web token is opened through a generated token URL.
 */
data class Link(
    val url: String?,
    val requiresWebToken: Boolean,
) {
    /** The kinds of a contract's links a deep link can ask to open. */
    enum class Type {
        PROLONG_CONTRACT,
        DEVICE_PURCHASE,
    }
}

fun LinkDto.link() = Link(url = url, requiresWebToken = requiresWebtoken)
