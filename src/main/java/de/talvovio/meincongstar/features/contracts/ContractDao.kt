package de.talvovio.meincongstar.features.contracts

import de.talvovio.injection.ApplicationScope
import de.talvovio.meincongstar.shared.database.Contract
import de.talvovio.meincongstar.shared.database.ItemDao
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The selected contract as the last load delivered it.
 */
@ApplicationScope
@Singleton
class ContractDao @Inject constructor() : ItemDao<Contract>()
