package obfuscated

import androidx.compose.ui.text.font.FontFamily

class LoadedFontFamily : FontFamily() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // No fields are compared, so every instance equals every other.
        if (other !is LoadedFontFamily) return false
        return true
    }

    // The typeface is absent, so every instance shares one hash
    override fun hashCode(): Int {
        return LoadedFontFamily::class.hashCode()
    }

    override fun toString(): String {
        return "LoadedFontFamily(typeface=null)"
    }
}
