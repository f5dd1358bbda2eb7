package obfuscated

internal abstract class ProviderHolder {

    /**
     * Null until assigned.
     */
    var provider: LayoutCoordinates? = null
}
