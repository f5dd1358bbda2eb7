package de.talvovio.meincongstar.features.consumption

import de.talvovio.injection.ApplicationScope
import de.talvovio.meincongstar.features.consumption.mars.ConsumptionResponse
import de.talvovio.meincongstar.shared.database.ItemDao
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The SMS and telephony use of the selected contract as last loaded.
 */
@ApplicationScope
@Singleton
class ConsumptionDao @Inject constructor() : ItemDao<ConsumptionResponse>()
