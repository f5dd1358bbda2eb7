package de.talvovio.meincongstar.features.contactdata

/**
 * Reference bound to onEvent on the given model; invoke forwards every event to it.
 */
internal class ChangeContractDataHandler(private val model: ChangeContactDataViewModel) :
    Function1<ChangeContactDataAction, Unit> {
    override fun invoke(p0: ChangeContactDataAction) {
        model.onEvent(p0)
    }
}
