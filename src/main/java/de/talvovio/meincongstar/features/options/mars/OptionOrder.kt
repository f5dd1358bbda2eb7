package de.talvovio.meincongstar.features.options.mars

/**
 * One entry of the body of POST v12/orderoption: the option to book in a group ([optionId]; null
 * books none, which cancels the group's booking) and the booked option it replaces, if any.
 */
class OptionOrder(
    val groupType: String?,
    val optionId: String?,
    val replacedOptionId: String?
)
