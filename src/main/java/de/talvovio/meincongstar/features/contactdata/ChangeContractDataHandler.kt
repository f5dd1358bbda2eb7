package de.talvovio.meincongstar.features.contactdata

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Reference bound to handleViewEvent on the given model. invoke casts the receiver back and
 * forwards every event.
 */
internal class ChangeContractDataHandler(model: ChangeContactDataViewModel) : FunctionReferenceImpl(
    1,
    model,
    ChangeContactDataViewModel::class.java,
    "handleViewEvent",
    "handleViewEvent(Lde/talvovio/meincongstar/features/contactdata/ContactDataViewEvent;)V",
    0
), Function1<ContactDataViewEvent, Unit> {
    override fun invoke(p0: ContactDataViewEvent) {
        (this.receiver as ChangeContactDataViewModel).handleViewEvent(p0)
    }
}
