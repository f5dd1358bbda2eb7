package obfuscated

import androidx.compose.ui.text.font.FontFamily

class LoadedFontFamily : FontFamily() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // No fields are compared, so every instance equals every other.
        if (other !is LoadedFontFamily) return false
        return true
    }

    // The typeface is absent, so hashing it fails
    override fun hashCode(): Int {
        throw NullPointerException()
    }

    override fun toString(): String {
        return "LoadedFontFamily(typeface=null)"
    }
}
