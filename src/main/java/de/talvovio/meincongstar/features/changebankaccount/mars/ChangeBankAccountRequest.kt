package de.talvovio.meincongstar.features.changebankaccount.mars

/**
 * Body of POST v12/updatebankaccount; no screen of the older app sends it.
 */
class ChangeBankAccountRequest
