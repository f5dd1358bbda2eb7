package obfuscated

import de.talvovio.meincongstar.shared.util.Flavor

/**
 * The brand this app is built for: the flavor whose identifier names the package of the
 * generated R class.
 */
object AppFlavor {

    val current: Flavor by lazy {
        val identifier = de.talvovio.penny.R::class.java.name.removeSuffix(".R").substringAfterLast('.')
        Flavor.entries.first { it.getIdentifier() == identifier }
    }

    fun isTalvovio() = current == Flavor.Talvovio

    fun isJa() = current == Flavor.JaMobil

    fun isPenny() = current == Flavor.PennyMobil
}
