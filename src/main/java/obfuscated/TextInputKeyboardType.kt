package obfuscated

import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType

/**
 * The keyboard a text input asks for: its layout, its action key and whether it corrects words.
 */
data class TextInputKeyboardType(
    val keyboardType: KeyboardType = KeyboardType.Text,
    val imeAction: ImeAction = ImeAction.Next,
    val autoCorrect: Boolean = false,
)
