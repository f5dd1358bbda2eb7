package obfuscated

import de.talvovio.validation.ValidatedField
import de.talvovio.validation.predicate.FieldPredicate

/**
 * Holds for text with at least one character that is not whitespace.
 */
class NotBlankRule : FieldPredicate<String>() {
    override fun test(source: ValidatedField<String>, value: String): Boolean = value.isNotBlank()
}
