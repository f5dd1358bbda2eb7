/*
 * Lets the injector build a ConnectionDataApi from the injected Retrofit, marked to be kept as a
 * singleton.
 */
package obfuscated

import de.talvovio.injection.Provides
import javax.inject.Singleton
import retrofit2.Retrofit

class ConnectionDataModule {

    @Provides
    @Singleton
    fun provideConnectionDataApi(retrofit: Retrofit): ConnectionDataApi = retrofit.create(ConnectionDataApi::class.java)
}
