package obfuscated

import android.os.Parcelable
import de.talvovio.meincongstar.core.network.mars.bankaccount.ValidatedIbanDto
import kotlinx.parcelize.Parcelize

/** A bank account whose IBAN the backend checked, with its bank. */
@Parcelize
data class BankAccountData(
    val iban: String?,
    val bic: String?,
    val bankName: String?,
) : Parcelable

fun ValidatedIbanDto.toDomainModel() = BankAccountData(iban, bic, bankName)
