/*
 * An Rx function that maps a Contract to its id, and its shared INSTANCE feeds
 * ConsumptionViewModel's map.
 */
package de.talvovio.meincongstar.features.consumption

import de.talvovio.meincongstar.shared.database.Contract

internal class ContractIdMapper
    : rx.functions.Func1<Contract, String> {
    override fun call(t: Contract): String = t.id

    companion object {
        val INSTANCE = ContractIdMapper()
    }
}
