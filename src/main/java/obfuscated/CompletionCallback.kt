/*
 * Functional interface with a single no-argument onComplete, so a lambda can implement it.
 */
package obfuscated

fun interface CompletionCallback {
    fun onComplete()
}
