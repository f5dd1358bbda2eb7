/*
 * Builds a SoftInputModeRestorer for a disposable effect from the activity and a default
 * soft-input mode; the effect scope argument is not used.
 */
package de.talvovio.meincongstar.features.login

import android.app.Activity
import androidx.compose.runtime.DisposableEffectScope
import obfuscated.SoftInputModeRestorer

internal class FixSoftInputModeEffect(
    private val activity: Activity,
    private val defaultInputMode: Int
) : Function1<DisposableEffectScope, SoftInputModeRestorer> {

    override fun invoke(disposableEffectScope: DisposableEffectScope): SoftInputModeRestorer {
        return SoftInputModeRestorer(activity, defaultInputMode)
    }
}
