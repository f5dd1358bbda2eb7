package de.talvovio.meincongstar.features.options

import de.talvovio.injection.ApplicationScope
import de.talvovio.meincongstar.shared.database.ListDao
import de.talvovio.meincongstar.shared.database.Option
import javax.inject.Inject
import javax.inject.Singleton

/**
 * All options of the selected contract, booked or available.
 */
@ApplicationScope
@Singleton
class OptionDao @Inject constructor() : ListDao<Option>()
