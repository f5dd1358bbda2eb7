package obfuscated

import de.talvovio.injection.Provides
import javax.inject.Singleton
import retrofit2.Retrofit

/**
 * The product change feature's module: one ProductChangeApi on the app's Retrofit.
 */
class ProductChangeModule {

    @Provides
    @Singleton
    fun provideProductChangeApi(retrofit: Retrofit): ProductChangeApi = retrofit.create(ProductChangeApi::class.java)
}
