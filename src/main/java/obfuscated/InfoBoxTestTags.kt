/*
 * Groups default test tag strings for an info box's layout, image, title, description and button
 * text.
 */
package obfuscated

data class InfoBoxTestTags(
    val testTagBox: String = "info box layout",
    val testTagImage: String = "info box image",
    val testTagTitle: String = "info box title",
    val testTagDescription: String = "info box description",
    val testTagButtonText: String = "info box button text"
)
