/*
 * Injectable wrapper exposing a ProtectedApiService supplied through its @Inject constructor.
 */
package obfuscated

import javax.inject.Inject

class ProtectedServicesHolder @Inject constructor(
    val protectedServices: ProtectedApiService
)
