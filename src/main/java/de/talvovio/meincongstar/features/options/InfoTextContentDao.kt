package de.talvovio.meincongstar.features.options

import de.talvovio.injection.ApplicationScope
import de.talvovio.meincongstar.shared.database.InfoTextContent
import de.talvovio.meincongstar.shared.database.ListDao
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The info texts shown for the option groups of the selected contract.
 */
@ApplicationScope
@Singleton
class InfoTextContentDao @Inject constructor() : ListDao<InfoTextContent>()
