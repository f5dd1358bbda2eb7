/*
 * Exposes the androidx ProcessLifecycleOwner object, imported under an alias, as lifecycleOwner.
 */
package obfuscated

import androidx.lifecycle.ProcessLifecycleOwner as ProcessLifecycleSource

internal object ProcessLifecycleHolder {
    val lifecycleOwner = ProcessLifecycleSource
}
