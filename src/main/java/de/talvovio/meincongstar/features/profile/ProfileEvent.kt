/*
 * User actions and control signals for the profile screen, covering retrying or cancelling the
 * data fetch, opening the various settings and contact options, and resetting the error state.
 */
package de.talvovio.meincongstar.features.profile

import android.content.Context

sealed class ProfileEvent {
    data object RetryFetchData : ProfileEvent()
    data object CancelFetchData : ProfileEvent()
    data object ClickChangeContactData : ProfileEvent()
    data object ClickChangePaymentAccount : ProfileEvent()
    /**
     * This is the only event here that carries a value, and that value is a Context.
     */
    data class ClickCommunicationSettings(val context: Context) : ProfileEvent()
    data object ClickPassword : ProfileEvent()
    data object ClickLegiPin : ProfileEvent()
    data object ClickStartEmailVerification : ProfileEvent()
    data object ContactTalvovio : ProfileEvent()
    data object ResetErrorState : ProfileEvent()
    data object None : ProfileEvent()
}
