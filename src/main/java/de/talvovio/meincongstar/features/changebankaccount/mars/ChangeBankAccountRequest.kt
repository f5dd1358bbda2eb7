package de.talvovio.meincongstar.features.changebankaccount.mars

/**
 * Body of POST v12/updatebankaccount: the customer's new account (IBAN without spaces, BIC as the
 * account check found it).
 */
data class ChangeBankAccountRequest(val iban: String, val bic: String?)
