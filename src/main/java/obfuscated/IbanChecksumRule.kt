package obfuscated

import de.talvovio.validation.ValidatedField
import de.talvovio.validation.predicate.FieldPredicate

/**
 * The IBAN's check digits are right (ISO 13616, modulo 97): spaces aside, the first four characters
 * are moved to the end, letters become 10 to 35, and the number must leave 1.
 */
class IbanChecksumRule : FieldPredicate<String>() {
    override fun test(source: ValidatedField<String>, value: String): Boolean {
        val iban = value.replace(" ", "").uppercase()
        if (iban.length < 5 || !iban.all { it.isLetterOrDigit() && it.code < 128 }) return false
        val rearranged = iban.drop(4) + iban.take(4)
        return rearranged.fold(0) { rest, c -> (if (c.isDigit()) rest * 10 + (c - '0') else rest * 100 + (c - 'A' + 10)) % 97 } == 1
    }
}
