package obfuscated

import de.talvovio.meincongstar.core.network.mars.bankaccount.ValidatedIbanDto

/** A bank account whose IBAN the backend checked, with its bank. */
data class BankAccountData(
    val iban: String?,
    val bic: String?,
    val bankName: String?,
)

fun ValidatedIbanDto.toDomainModel() = BankAccountData(iban, bic, bankName)
