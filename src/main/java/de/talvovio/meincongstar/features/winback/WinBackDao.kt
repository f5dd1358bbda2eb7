package de.talvovio.meincongstar.features.winback

import de.talvovio.injection.ApplicationScope
import de.talvovio.meincongstar.shared.database.ItemDao
import de.talvovio.meincongstar.shared.database.WinBack
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The win-back offer of the selected contract as last loaded.
 */
@ApplicationScope
@Singleton
class WinBackDao @Inject constructor() : ItemDao<WinBack>()
