package de.talvovio.meincongstar.features.changebankaccount.mars

/**
 * Body of POST v12/updatebankaccount: the customer's new IBAN (without spaces).
 */
data class ChangeBankAccountRequest(val iban: String)
