/*
 * Provides one BackendApi for the app by letting the injected Retrofit build its implementation.
 */
package obfuscated

import de.talvovio.injection.Provides
import javax.inject.Singleton
import retrofit2.Retrofit

class ApiFactory {

    @Singleton
    @Provides
    fun createApi(retrofit: Retrofit): BackendApi {
        return retrofit.create(BackendApi::class.java)
    }
}
