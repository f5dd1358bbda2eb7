package obfuscated

class RetrofitServiceFactory {

    /**
     * Singleton scope keeps one DataPassesApi per component instead of one per injection.
     */
    @Singleton
    @Provides
    fun createService(retrofit: Retrofit): DataPassesApi {
        return retrofit.b(DataPassesApi::class.java)
    }
}
