package de.talvovio.meincongstar.features.main

import de.talvovio.injection.ApplicationScope
import de.talvovio.meincongstar.shared.database.ListDao
import de.talvovio.meincongstar.shared.database.Phone
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The customer's phone numbers (landline and mobile) as the last load delivered them.
 */
@ApplicationScope
@Singleton
class PhoneDao @Inject constructor() : ListDao<Phone>()
