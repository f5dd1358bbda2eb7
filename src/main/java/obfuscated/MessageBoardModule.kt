package obfuscated

class MessageBoardModule {

    @BindingProvider
    @BindingScope
    fun provideService(retrofit: Retrofit): MessageBoardApi = retrofit.create(
        MessageBoardApi::class.java
    )

    @BindingProvider
    @BindingScope
    fun provideFeatures(): Set<Feature> {
        // The set is empty while the flag is off, so no feature is provided.
        val set = mutableSetOf<Feature>()

        if (FeatureFlags.isEnabled()) {
            set.add(MessageBoardFeature())
        }

        return set
    }
}
