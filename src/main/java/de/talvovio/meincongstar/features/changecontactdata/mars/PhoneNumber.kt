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
}
