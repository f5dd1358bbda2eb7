package obfuscated

import javax.inject.Inject

/**
 * Injected into the AppInitializer at the start; the code calls no member of it.
 */
class StartupHook @Inject constructor()
