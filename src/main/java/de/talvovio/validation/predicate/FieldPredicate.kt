package de.talvovio.validation.predicate

import de.talvovio.validation.ValidatedField

/**
 * The check behind a [de.talvovio.validation.Rule2]. A predicate that also reads other fields
 * names them with [observeFields], so that a change of one of them can resolve its error.
 */
abstract class FieldPredicate<T> {

    private val observedFields = mutableListOf<ValidatedField<*>>()

    /** The fields named with [observeFields] */
    protected val fields: List<ValidatedField<*>> get() = observedFields

    abstract fun test(source: ValidatedField<T>, value: T): Boolean

    fun observeFields(vararg fields: ValidatedField<*>) {
        observedFields.addAll(fields)
    }

    fun isAffectedBy(field: ValidatedField<*>): Boolean = observedFields.any { it === field }
}
