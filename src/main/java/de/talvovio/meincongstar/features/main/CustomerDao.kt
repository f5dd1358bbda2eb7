package de.talvovio.meincongstar.features.main

import de.talvovio.injection.ApplicationScope
import de.talvovio.meincongstar.shared.database.Customer
import de.talvovio.meincongstar.shared.database.ItemDao
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The logged-in customer as the last load delivered it.
 */
@ApplicationScope
@Singleton
class CustomerDao @Inject constructor() : ItemDao<Customer>()
