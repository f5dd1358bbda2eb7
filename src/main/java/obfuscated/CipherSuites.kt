package obfuscated

import okhttp3.CipherSuite
import okhttp3.ConnectionSpec

/**
 * The cipher suites the app accepts for TLS: the modern ones OkHttp's MODERN_TLS offers.
 */
object CipherSuites {
    val supported: Array<CipherSuite> = ConnectionSpec.MODERN_TLS.cipherSuites.orEmpty().toTypedArray()
}
