package obfuscated

import de.talvovio.injection.Provides
import javax.inject.Singleton
import retrofit2.Retrofit

/**
 * The top-up feature's module: one TopUpApi on the app's Retrofit.
 */
class ContainerModule {

    @Provides
    @Singleton
    fun provideTopUpApi(retrofit: Retrofit): TopUpApi = retrofit.create(TopUpApi::class.java)
}
