package de.talvovio.meincongstar.shared.ui.validation

import com.mobsandgeeks.saripaar.AnnotationRule

/**
 * Fails when the text starts with the two letters of a country code other than DE. Text without
 * such a code passes; its format is the concern of [GermanIbanRule].
 */
class NotAForeignIbanRule(ruleAnnotation: NotAForeignIban) : AnnotationRule<NotAForeignIban, String>(ruleAnnotation) {

    override fun isValid(iban: String?): Boolean {
        val countryCode = iban.orEmpty().replace(" ", "").take(2)
        return !(countryCode.length == 2 && countryCode.all { it in 'A'..'Z' || it in 'a'..'z' }) ||
            countryCode.equals("DE", ignoreCase = true)
    }
}
