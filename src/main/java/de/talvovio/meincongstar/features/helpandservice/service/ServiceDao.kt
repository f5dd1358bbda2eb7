package de.talvovio.meincongstar.features.helpandservice.service

import de.talvovio.injection.ApplicationScope
import de.talvovio.meincongstar.shared.database.ItemDao
import de.talvovio.meincongstar.shared.database.Service
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The tariff (service) of the selected contract as the last load delivered it.
 */
@ApplicationScope
@Singleton
class ServiceDao @Inject constructor() : ItemDao<Service>()
