package obfuscated

/**
 * A click on a web link, tracked as "weblink_<name>" with the given details (e.g. the URL).
 */
data class UnknownLinkEvent(
    val linkEventName: String,
    val trackingParams: List<String>,
)
