package de.talvovio.meincongstar.features.options

import de.talvovio.injection.ApplicationScope
import de.talvovio.meincongstar.shared.database.AvailableOption
import de.talvovio.meincongstar.shared.database.ListDao
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The options the selected contract can book.
 */
@ApplicationScope
@Singleton
class AvailableOptionDao @Inject constructor() : ListDao<AvailableOption>()
