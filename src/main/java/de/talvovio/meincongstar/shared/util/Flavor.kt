/*
 * Lists the app flavors, each holding a lowercase identifier string, with helpers comparing fixed
 * entries against the penny identifier.
 */
package de.talvovio.meincongstar.shared.util

enum class Flavor(private val identifier: String)  {
    Talvovio ("talvovio"),
    JaMobil("ja"),
    PennyMobil("penny");

    fun getIdentifier() = identifier

    companion object FlavorChecks {
        fun isTalvovioPenny() = "penny" == Talvovio.getIdentifier()
        fun isJaMobilPenny() = "penny" == JaMobil.getIdentifier()
    }
}
