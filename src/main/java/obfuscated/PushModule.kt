package obfuscated

import de.talvovio.meincongstar.core.push.data.UserPushRepository

class PushModule {

    /**
     * Both handlers are provided together as one set of action handlers.
     */
    @ProvidesBinding
    @ScopedBinding
    fun provideActionHandlers(
        marketingOptInActionHandler: MarketingOptInActionHandler,
        pushOptInActionHandler: PushOptInHandler
    ): Set<ActionHandler> =
        setOf(marketingOptInActionHandler, pushOptInActionHandler)

    @ProvidesBinding
    @ScopedBinding
    fun provideMarketingOptInService(retrofit: Retrofit): MarketingOptInService =
        retrofit.create(MarketingOptInService::class.java)

    /**
     * Binds the UserPushDataSource type to the repository instance.
     */
    @ProvidesBinding
    @ScopedBinding
    fun provideUserPushRepository(userPushRepository: UserPushRepository): UserPushDataSource =
        userPushRepository
}
