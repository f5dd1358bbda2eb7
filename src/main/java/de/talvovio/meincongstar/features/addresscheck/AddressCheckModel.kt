/*
 * Asks the address service whether an address is valid and reports the outcome through a single
 * callback. The request runs on the IO scheduler, ResponseExtractor turns the HTTP result into a
 * response or an error, and the result is delivered on the main thread. Success is either a
 * validated address with an empty list or no address with the proposals; failure is no address, an
 * empty list and the error. checkAddress records tracking events for each outcome before passing
 * it on.
 */
package de.talvovio.meincongstar.features.addresscheck

import de.talvovio.meincongstar.features.addresscheck.mars.AddressCheckRequest
import de.talvovio.meincongstar.features.addresscheck.mars.AddressProposal
import de.talvovio.meincongstar.features.addresscheck.mars.ValidatedAddress
import de.talvovio.meincongstar.shared.network.Address
import de.talvovio.meincongstar.shared.network.MarsService
import de.talvovio.meincongstar.shared.tracking.LegacyTrackedEvents
import de.talvovio.meincongstar.shared.tracking.ViewAndEventTracking
import kotlin.jvm.internal.Ref
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import javax.inject.Inject

class AddressCheckModel @Inject constructor(
    private val marsService: MarsService,
    private val viewAndEventTracking: ViewAndEventTracking
) {

    fun checkAddress(
        addressToCheck: Address,
        handleResult: (Address?, List<AddressProposal>, Throwable?) -> Unit
    ) {
        requestAddressCheck(addressToCheck) { validatedAddress: Address?, addressProposals: List<AddressProposal>, error: Throwable? ->
            if (error != null) {
                // On error the address is null and the list is empty, so only this event fires.
                viewAndEventTracking.trackEvent(LegacyTrackedEvents.NOT_VALIDATED_ADDRESS)
            }
            // Proposals reach this point only when there was no perfect match, so this event and
            // the one below never fire together.
            if (addressProposals.isNotEmpty()) {
                viewAndEventTracking.trackEvent(LegacyTrackedEvents.MATCHING_ADDRESS_COUNT, addressProposals.size)
            }
            if (validatedAddress != null) {
                viewAndEventTracking.trackEvent(LegacyTrackedEvents.PERFECT_ADDRESS_MATCH)
            }
            handleResult(validatedAddress, addressProposals, error)
        }
    }

    internal fun requestAddressCheck(
        addressToCheck: Address,
        handleResult: (Address?, List<AddressProposal>, Throwable?) -> Unit
    ) {
        // The Ref.ObjectRef lets the callbacks reach the subscription they belong to.
        val subscriptionRef = Ref.ObjectRef<Subscription?>()
        subscriptionRef.element = null

        // The reference is filled only after subscribe returns; because results arrive later on
        // the main thread, the callbacks normally find it set.
        subscriptionRef.element = marsService.checkAddress(
            AddressCheckRequest(
                addressToCheck
            )
        )
            .subscribeOn(Schedulers.io())
            .map(ResponseExtractor.EXTRACTOR)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // Unsubscribing after the first result ends the subscription once it has done
                    // its work.
                    if (subscriptionRef.element != null) {
                        subscriptionRef.element!!.unsubscribe()
                    }
                    // For example, one proposal with quality 1.0 gives a validated address and an
                    // empty list, while two proposals, or one with quality 0.9, give null plus all
                    // the proposals.
                    val validatedAddress = toValidatedAddress(it.addressProposals)
                    handleResult(
                        validatedAddress,
                        if (validatedAddress == null) it.addressProposals else emptyList(),
                        null
                    )
                }, SubscriptionErrorHandler(subscriptionRef, handleResult)
            )
    }

    internal fun toValidatedAddress(result: List<AddressProposal>): Address? {
        // Only a single proposal whose quality is exactly 1.0f counts as a perfect match.
        if (result.size == 1 && result[0].matchingQuality == 1.0f) {
            return ValidatedAddress(result[0], true)
        }
        return null
    }

}
