package obfuscated

/**
 * Builds the backend API from the given Retrofit instance.
 */
class ApiFactory {

    @Singleton
    @Provides
    fun createApi(retrofit: Retrofit): BackendApi {
        return retrofit.create(BackendApi::class.java)
    }
}
