package de.talvovio.meincongstar.features.consumption.data

import de.talvovio.injection.ApplicationScope
import de.talvovio.meincongstar.core.network.mars.consumption.MarsDataConsumptionResponse
import de.talvovio.meincongstar.shared.database.ItemDao
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The data use of the selected contract as last loaded.
 */
@ApplicationScope
@Singleton
class DataConsumptionDao @Inject constructor() : ItemDao<MarsDataConsumptionResponse>()
