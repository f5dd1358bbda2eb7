package de.talvovio.meincongstar.features.bankaccount

import de.talvovio.injection.ApplicationScope
import de.talvovio.meincongstar.shared.database.BankAccount
import de.talvovio.meincongstar.shared.database.ItemDao
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The bank account of the selected contract as the last load delivered it.
 */
@ApplicationScope
@Singleton
class BankAccountDao @Inject constructor() : ItemDao<BankAccount>()
