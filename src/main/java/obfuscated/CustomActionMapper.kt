package obfuscated

import javax.inject.Inject

/** The custom actions deep links can start; the push module provides them. */
class CustomActionMapper @Inject constructor(
    val actions: Set<@JvmSuppressWildcards ActionHandler>,
)
