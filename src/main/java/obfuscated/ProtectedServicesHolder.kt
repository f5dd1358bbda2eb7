package obfuscated

/**
 * Injected holder that exposes the ProtectedApiService it was constructed with.
 */
class ProtectedServicesHolder @Inject constructor(
    val protectedServices: ProtectedApiService
)
