/*
 * Supplies a singleton DataPassesApi to the injector by letting the given Retrofit instance build
 * the interface's implementation.
 */
package obfuscated

import de.talvovio.injection.Provides
import javax.inject.Singleton
import retrofit2.Retrofit

class RetrofitServiceFactory {

    @Singleton
    @Provides
    fun createService(retrofit: Retrofit): DataPassesApi {
        return retrofit.create(DataPassesApi::class.java)
    }
}
