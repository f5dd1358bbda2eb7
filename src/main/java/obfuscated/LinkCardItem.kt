package obfuscated

/**
 * One row of the dashboard's link list card: its [title] and the [link] a tap opens.
 */
data class LinkCardItem(
    val title: String,
    val link: Link,
)
