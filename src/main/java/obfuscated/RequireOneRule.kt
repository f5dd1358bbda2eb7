package obfuscated

import de.talvovio.validation.ValidatedField
import de.talvovio.validation.predicate.FieldPredicate

/**
 * Holds when at least one of the observed text fields is filled in, e.g. a landline or a mobile
 * number.
 */
class RequireOneRule : FieldPredicate<String>() {
    override fun test(source: ValidatedField<String>, value: String): Boolean =
        value.isNotBlank() || fields.any { (it.value as? String)?.isNotBlank() == true }
}
