/*
 * Provides two singletons: the message board API created by Retrofit and the set of dashboard
 * components.
 */
package obfuscated

import de.talvovio.injection.Provides
import javax.inject.Singleton
import retrofit2.Retrofit

class MessageBoardModule {

    @Provides
    @Singleton
    fun provideService(retrofit: Retrofit): MessageBoardApi = retrofit.create(
        MessageBoardApi::class.java
    )

    @Provides
    @Singleton
    fun provideFeatures(): Set<@JvmSuppressWildcards DashboardComponent> {
        val set = mutableSetOf<DashboardComponent>()

        // When FeatureFlags.isEnabled() is false, the returned set is empty and no
        // MessageBoardFeature is contributed.
        if (FeatureFlags.isEnabled()) {
            set.add(MessageBoardFeature())
        }

        return set
    }
}
