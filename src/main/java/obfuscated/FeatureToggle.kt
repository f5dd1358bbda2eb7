package obfuscated

import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * The brand's optional features ([FeatureFlags.isEnabled]) as an injectable state, e.g. for the
 * permanent login.
 */
class FeatureToggle @Inject constructor() {

    private val active = MutableStateFlow(FeatureFlags.isEnabled())

    fun isActive(): StateFlow<Boolean> = active

    companion object {
        fun isEnabled() = FeatureFlags.isEnabled()
    }
}
