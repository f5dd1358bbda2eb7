package de.talvovio.meincongstar.features.contracts

import de.talvovio.injection.ApplicationScope
import de.talvovio.meincongstar.features.contracts.mars.ContractSummary
import de.talvovio.meincongstar.shared.database.ListDao
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The customer's contracts as the contract list delivered them.
 */
@ApplicationScope
@Singleton
class ContractSummaryDao @Inject constructor() : ListDao<ContractSummary>()
