package de.talvovio.validation

import android.content.res.Resources
import de.talvovio.validation.predicate.FieldPredicate

/**
 * One rule of a [ValidatedField]: its check and the message shown when the check fails.
 */
abstract class Rule2<T>(
    val predicate: FieldPredicate<T>,
    private val message: (T, Resources) -> CharSequence
) {

    abstract fun isValid(source: ValidatedField<T>, o: T): Boolean

    fun errorMessage(value: T, resources: Resources): CharSequence = message(value, resources)

    /**
     * A rule is affected by the field it belongs to and by the fields its predicate observes.
     */
    fun isAffectedBy(field: ValidatedField<*>): Boolean =
        field.rules.any { it === this } || predicate.isAffectedBy(field)
}
