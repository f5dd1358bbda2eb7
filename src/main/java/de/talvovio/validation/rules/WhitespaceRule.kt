package de.talvovio.validation.rules

import de.talvovio.validation.ValidatedField
import de.talvovio.validation.predicate.FieldPredicate

/**
 * Fails while the checked field and all observed fields hold only whitespace, so that at least one
 * of them must be filled.
 */
class WhitespaceRule : FieldPredicate<String>() {

    override fun test(source: ValidatedField<String>, value: String): Boolean =
        value.isNotBlank() || fields.any { (it.value as? String)?.isNotBlank() == true }
}
