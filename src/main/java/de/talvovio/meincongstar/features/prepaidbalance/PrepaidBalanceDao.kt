package de.talvovio.meincongstar.features.prepaidbalance

import de.talvovio.injection.ApplicationScope
import de.talvovio.meincongstar.features.prepaidbalance.mars.PrepaidBalanceResponse
import de.talvovio.meincongstar.shared.database.ItemDao
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The prepaid balance of the selected contract as last loaded.
 */
@ApplicationScope
@Singleton
class PrepaidBalanceDao @Inject constructor() : ItemDao<PrepaidBalanceResponse>()
