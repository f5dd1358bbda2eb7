/*
 * Carries four optional, mutable bank account strings; @JvmOverloads lets Java callers pass any
 * leading subset of them and leaves the rest null.
 */
package de.talvovio.meincongstar.features.bankaccount.mars

class BankAccountValidationRequest {

    var account: String? = null
    var blz: String? = null
    var iban: String? = null
    var bic: String? = null

    @JvmOverloads
    constructor(account: String? = null, blz: String? = null, iban: String? = null, bic: String? = null) {
        this.account = account
        this.blz = blz
        this.iban = iban
        this.bic = bic
    }
}
