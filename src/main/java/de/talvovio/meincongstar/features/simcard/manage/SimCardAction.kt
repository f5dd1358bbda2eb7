/*
 * Closed set of SIM card actions for exhaustive when matching: six variants carry an Android
 * Context, while the reset and multi-SIM termination cases are parameterless singleton objects.
 */
package de.talvovio.meincongstar.features.simcard.manage

import android.content.Context
import obfuscated.Link

sealed class SimCardAction {
    data class LockSimCard(val context: Context) : SimCardAction()
    data class UnlockSimCard(val context: Context) : SimCardAction()
    data class LockThirdPartyAccess(val context: Context) : SimCardAction()
    data class ReplaceSimCard(val context: Context) : SimCardAction()
    data class ActivateSimCard(val context: Context) : SimCardAction()
    /**
     * Also carries a Link and a description string alongside the Context.
     */
    data class RetryAction(val link: Link, val description: String, val context: Context) :
        SimCardAction()

    data object ResetErrorState : SimCardAction()

    data object TerminateMultiSim : SimCardAction()
}
