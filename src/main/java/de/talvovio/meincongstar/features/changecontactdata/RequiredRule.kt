package de.talvovio.meincongstar.features.changecontactdata

import de.talvovio.validation.ValidatedField
import de.talvovio.validation.predicate.FieldPredicate

/**
 * Makes the fields of a pair (area code and number) required together: a field may stay empty
 * only while the other observed fields are empty too.
 */
class RequiredRule : FieldPredicate<String>() {

    override fun test(source: ValidatedField<String>, value: String): Boolean =
        value.isNotEmpty() || fields.filter { it !== source }.all { (it.value as? String).isNullOrEmpty() }
}
