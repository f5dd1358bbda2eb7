package de.talvovio.validation.rules

import de.talvovio.validation.ValidatedField
import de.talvovio.validation.predicate.FieldPredicate

/**
 * The predicates that the forms share.
 */
object ValidationRules {

    fun notEmpty(): FieldPredicate<String> = predicate { value -> value.isNotEmpty() }

    fun matches(regex: String): FieldPredicate<String> = Regex(regex).let { pattern ->
        predicate { value -> pattern.matches(value) }
    }

    /** Up to [maxLength] digits; empty text passes */
    fun digitsOnly(maxLength: Int): FieldPredicate<String> = matches("\\d{0,$maxLength}")

    /** Holds the value of [field]; a change of [field] is a change for this rule too */
    fun <T> sameAs(field: ValidatedField<T>): FieldPredicate<T> = predicate<T> { value -> value == field.value }
        .also { it.observeFields(field) }

    fun <T> predicate(test: (T) -> Boolean): FieldPredicate<T> = object : FieldPredicate<T>() {
        override fun test(source: ValidatedField<T>, value: T): Boolean = test(value)
    }
}
