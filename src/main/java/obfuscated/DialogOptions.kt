package obfuscated

import androidx.compose.ui.window.SecureFlagPolicy

/**
 * Options of a dialog window.
 *
 * @property dismissOnBackPress Whether the dialog can be closed using the back button.
 * @property dismissOnClickOutside Whether the dialog can be closed by clicking outside its bounds.
 * @property securePolicy Policy for the secure flag of the dialog's window.
 * @property usePlatformDefaultWidth Whether the dialog uses the platform's default width.
 * @property decorFitsSystemWindows Whether the dialog's root content view fits the system windows.
 */
class DialogOptions internal constructor(
    val dismissOnBackPress: Boolean = true,
    val dismissOnClickOutside: Boolean = true,
    val securePolicy: SecureFlagPolicy = SecureFlagPolicy.Inherit,
    val usePlatformDefaultWidth: Boolean = true,
    val decorFitsSystemWindows: Boolean = true,
) {
    /**
     * Public constructor for callers outside the module. securePolicy stays Inherit, and both
     * width and system-window fitting stay true.
     */
    constructor(
        dismissOnBackPress: Boolean = true,
        dismissOnClickOutside: Boolean = true,
    ) : this(dismissOnBackPress, dismissOnClickOutside, SecureFlagPolicy.Inherit, true, true)

    /**
     * Compares all five properties, so options differing only in securePolicy or window fitting
     * are not equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DialogOptions) return false
        if (dismissOnBackPress != other.dismissOnBackPress) return false
        if (dismissOnClickOutside != other.dismissOnClickOutside) return false
        if (securePolicy != other.securePolicy) return false
        if (usePlatformDefaultWidth != other.usePlatformDefaultWidth) return false
        return decorFitsSystemWindows == other.decorFitsSystemWindows
    }

    /**
     * Uses the same five fields as equals, so equal options hash equally.
     */
    override fun hashCode(): Int {
        var result = dismissOnBackPress.hashCode()
        result = 31 * result + dismissOnClickOutside.hashCode()
        result = 31 * result + securePolicy.hashCode()
        result = 31 * result + usePlatformDefaultWidth.hashCode()
        result = 31 * result + decorFitsSystemWindows.hashCode()
        return result
    }
}
