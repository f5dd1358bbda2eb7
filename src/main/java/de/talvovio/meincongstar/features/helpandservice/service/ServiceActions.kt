/*
 * Holds a fixed, ordered list of four service items, which ServiceScreen searches when handling a
 * saved-state entry in onStart.
 */
package de.talvovio.meincongstar.features.helpandservice.service

import de.talvovio.meincongstar.features.helpandservice.service.ServiceViewModel.ServiceItem

object ServiceActions {

    val actions = listOf<ServiceItem>(
        ServiceItem.CallHotline,
        ServiceItem.Feedback,
        ServiceItem.WhatsApp,
        ServiceItem.Legal
    )
}
