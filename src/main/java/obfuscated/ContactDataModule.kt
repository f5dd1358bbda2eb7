/*
 * Provides a ContactDataApi that the injected Retrofit creates from the interface, marked as a
 * singleton.
 */
package obfuscated

import de.talvovio.injection.Provides
import javax.inject.Singleton
import retrofit2.Retrofit

object ContactDataModule {

    @Provides
    @Singleton
    fun provideContactDataApi(retrofit: Retrofit): ContactDataApi = retrofit.create(ContactDataApi::class.java)
}
