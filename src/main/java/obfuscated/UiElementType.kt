/*
 * Inline wrapper over an Int code for a kind of UI element. Only toString gives the code meaning.
 */
package obfuscated

/**
 * Kind of a UI element, named by [toString].
 */
@kotlin.jvm.JvmInline
value class UiElementType(private val value: Int) {
    /**
     * Constants cover codes 1 to 6. Code 0 has a name in toString but no constant here.
     */
    companion object {
        val CHECKBOX = UiElementType(1)
        val SWITCH = UiElementType(2)
        val RADIO_BUTTON = UiElementType(3)
        val TAB = UiElementType(4)
        val IMAGE = UiElementType(5)
        val DROPDOWN_LIST = UiElementType(6)
    }

    override fun toString(): String {
        // For example, UiElementType(3) prints RadioButton, and any code outside 0 to 6 prints
        // Unknown.
        return when (value) {
            0 -> "Button"
            1 -> "Checkbox"
            2 -> "Switch"
            3 -> "RadioButton"
            4 -> "Tab"
            5 -> "Image"
            6 -> "DropdownList"
            else -> "Unknown"
        }
    }
}
