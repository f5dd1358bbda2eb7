package de.talvovio.meincongstar.features.options

import de.talvovio.injection.ApplicationScope
import de.talvovio.meincongstar.features.options.mars.OptionGroupType
import de.talvovio.meincongstar.shared.database.ListDao
import de.talvovio.meincongstar.shared.database.OptionGroupContent
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The labels and texts of the option groups of the selected contract.
 */
@ApplicationScope
@Singleton
class OptionGroupContentDao @Inject constructor() : ListDao<OptionGroupContent>() {

    /** The content of the given group; null when the contract has none for it. */
    fun getItemByGroupType(groupType: OptionGroupType): OptionGroupContent? =
        listItems().firstOrNull { it.groupType == groupType }
}
