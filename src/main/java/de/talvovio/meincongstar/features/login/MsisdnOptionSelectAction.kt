/*
 * Click callback that reports the chosen MSISDN option to the login event handler as a
 * MsisdnOptionSelected action.
 */
package de.talvovio.meincongstar.features.login

import de.talvovio.meincongstar.core.network.mars.oauth.MsisdnOption

internal class MsisdnOptionSelectAction(
    private val onEvent: Function1<LoginAction, Unit>,
    private val option: MsisdnOption
) : Function0<Unit> {

    override fun invoke() {
        onEvent(LoginAction.MsisdnOptionSelected(option))
    }
}
