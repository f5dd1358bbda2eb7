package obfuscated

/**
 * The content group keys of a tracked page, in the order they make up its page id
 * (app.<brand>.<group 2>.<group 3>.<group 4>).
 */
object TrackingKeys {
    val keys = listOf("page_contentgroup_1", "page_contentgroup_2", "page_contentgroup_3", "page_contentgroup_4")
}
