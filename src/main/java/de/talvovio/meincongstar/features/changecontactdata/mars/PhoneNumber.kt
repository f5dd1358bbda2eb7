package de.talvovio.meincongstar.features.changecontactdata.mars

data class PhoneNumber(
    val areaCode: String?,
    val cli: String?,
) {
    /**
     * Either part null or empty makes it incomplete; whitespace-only parts still pass.
     */
    fun isIncomplete() =
        areaCode.isNullOrEmpty() || cli.isNullOrEmpty()

    /**
     * The number written with [pattern], which takes the area code as its first and the line
     * number as its second argument, e.g. "%1$s %2$s".
     */
    fun format(pattern: String): String = String.format(pattern, areaCode.orEmpty(), cli.orEmpty())
}
