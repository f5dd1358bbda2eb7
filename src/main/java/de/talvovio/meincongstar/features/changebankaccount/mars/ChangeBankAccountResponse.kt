package de.talvovio.meincongstar.features.changebankaccount.mars

/**
 * Answer of POST v12/updatebankaccount; the older app reads nothing from the body.
 */
class ChangeBankAccountResponse
