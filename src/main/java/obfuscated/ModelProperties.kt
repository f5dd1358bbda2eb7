/*
 * Value-compared data holder for an optional pager page id, which may be null.
 */
package obfuscated

data class ModelProperties(
    val pagerPageId: String?,
)
