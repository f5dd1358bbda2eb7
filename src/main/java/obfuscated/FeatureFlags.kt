package obfuscated

/**
 * The feature switches of this build. Every feature the app's code offers is switched on; the
 * older profile and the brand's rounded headline style are off.
 */
object FeatureFlags {

    /** The brand's optional features (in-app SIM activation, contract links, message board, ...). */
    fun isEnabled() = true

    /** Links marked so are opened with a web token that logs the customer in on the web. */
    fun isWebTokenEnabled() = true

    fun isDirectDebitEnabled() = true

    fun isSimCardManagementEnabled() = true

    fun isCommunicationSettingsEnabled() = true

    /** Skeleton placeholders while cards load. */
    fun skeletonEnabled() = true

    /** The profile before payment information was part of it. */
    fun isLegacyProfile() = false

    fun useRoundedCornerHeadline() = false
}
