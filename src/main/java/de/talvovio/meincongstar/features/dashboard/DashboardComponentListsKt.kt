/*
 * Extension helpers for dashboard settings, contract rows and component items, where items are
 * changed only by replacement or copy.
 */
package de.talvovio.meincongstar.features.dashboard

import obfuscated.Contract
import obfuscated.DashboardComponentConfig as DashboardComponentSetting
import obfuscated.DashboardContractDescription

internal fun ArrayList<DashboardComponentSetting>.upsertComponent(
    id: String,
    update: DashboardComponentSetting.() -> DashboardComponentSetting,
) {
    // An unknown id starts from DashboardComponentSetting(id, true, null), so update always runs;
    // the result is appended, which moves an existing entry to the end of the list.
    val component = find { it.componentId == id } ?: DashboardComponentSetting(id, true, null)
    remove(component)
    add(update(component))
}

internal fun Contract.toDashboardRow(): DashboardContractDescription =
    DashboardContractDescription(
        id = contractId,
        msisdn = msisdn?.format("%1${'$'}s %2${'$'}s"),
        productType = product.productType,
    )

/**
 * Only sortOrderPriority changes; enabled and component carry over unchanged.
 */
internal fun DashboardScreen.ComponentItem.withSortOrderPriority(sortOrderPriority: Double) =
    copy(description = description.copy(sortOrderPriority = sortOrderPriority))
