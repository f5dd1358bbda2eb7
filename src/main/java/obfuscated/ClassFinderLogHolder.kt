/*
 * Keeps a single NamedLogger labelled StdlibClassFinder that is created once and shared by all
 * callers.
 */
package obfuscated

object ClassFinderLogHolder {
    val LOGGER = NamedLogger("StdlibClassFinder")
}
