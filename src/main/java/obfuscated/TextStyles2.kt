/*
 * Copies the primary, secondary and tertiary styles from LocalMyTextStyles.current when the
 * instance is constructed.
 */
package obfuscated

class TextStyles2 {
    val primaryStyle: androidx.compose.ui.text.m = LocalMyTextStyles.current.primaryText
    val secondaryStyle: androidx.compose.ui.text.m = LocalMyTextStyles.current.secondaryText
    val tertiaryStyle: androidx.compose.ui.text.m = LocalMyTextStyles.current.tertiaryText

}
