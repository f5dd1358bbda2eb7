package obfuscated

import okhttp3.OkHttpClient

/**
 * A change to the OkHttp clients of the app, contributed to the set NetworkModule applies to
 * every client it builds.
 */
interface ClientMod {
    fun updateClientBuilder(builder: OkHttpClient.Builder)
}
