/*
 * Error callback for an address check: it ends the subscription and reports the failure through
 * the same callback shape used for success.
 */
package de.talvovio.meincongstar.features.addresscheck

import de.talvovio.meincongstar.features.addresscheck.mars.AddressProposal
import de.talvovio.meincongstar.shared.network.Address
import kotlin.jvm.internal.Ref
import rx.Subscription
import rx.functions.Action1

internal class SubscriptionErrorHandler(
    private val subscriptionRef: Ref.ObjectRef<Subscription?>,
    private val handleResult: (Address?, List<AddressProposal>, Throwable?) -> Unit
) : Action1<Throwable> {
    override fun call(e: Throwable) {
        // The reference may still be unset, in which case there is nothing to unsubscribe.
        subscriptionRef.element?.unsubscribe()
        // Reports a failure as no address and no proposals, with the error last.
        handleResult(null, emptyList(), e)
    }

}
