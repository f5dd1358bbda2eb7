/*
 * Supplies singleton push dependencies: both opt-in handlers gathered into one set, a
 * MarketingOptInService created by Retrofit, and UserPushRepository bound as the
 * UserPushDataSource.
 */
package obfuscated

import de.talvovio.injection.Provides
import de.talvovio.meincongstar.core.push.data.UserPushRepository
import javax.inject.Singleton
import retrofit2.Retrofit

class PushModule {

    /**
     * JvmSuppressWildcards keeps the Java type as Set<ActionHandler>, without a wildcard.
     */
    @Provides
    @Singleton
    fun provideActionHandlers(
        marketingOptInActionHandler: MarketingOptInActionHandler,
        pushOptInActionHandler: PushOptInHandler
    ): Set<@JvmSuppressWildcards ActionHandler> =
        setOf(marketingOptInActionHandler, pushOptInActionHandler)

    @Provides
    @Singleton
    fun provideMarketingOptInService(retrofit: Retrofit): MarketingOptInService =
        retrofit.create(MarketingOptInService::class.java)

    @Provides
    @Singleton
    fun provideUserPushRepository(userPushRepository: UserPushRepository): UserPushDataSource =
        userPushRepository
}
