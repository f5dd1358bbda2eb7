package de.talvovio.meincongstar.features.options.mixer

import de.talvovio.meincongstar.features.options.mars.OptionGroupType

/**
 * The marker selected on a mixer bar changed: the bar's group and the selected option (empty for
 * the group header, i.e. no option).
 */
data class BarChange(val groupType: OptionGroupType, val optionId: String)
