/*
 * Holds optional annotated text. hasText is true only when the text is non-null and non-empty.
 */
package obfuscated

internal interface TextHolder {
    var text: androidx.compose.ui.text.AnnotatedString?

    fun hasText(): Boolean {
        val sequence: CharSequence? = text
        return sequence != null && sequence.length > 0
    }
}
