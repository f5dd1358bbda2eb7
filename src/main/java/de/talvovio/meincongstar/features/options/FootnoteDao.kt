package de.talvovio.meincongstar.features.options

import de.talvovio.injection.ApplicationScope
import de.talvovio.meincongstar.shared.database.Footnote
import de.talvovio.meincongstar.shared.database.ListDao
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The footnotes of the options of the selected contract.
 */
@ApplicationScope
@Singleton
class FootnoteDao @Inject constructor() : ListDao<Footnote>()
