package de.talvovio.validation

/**
 * A value checked by [rules], in their order, that shows the error of the first failed rule.
 */
abstract class ValidatedField<T>(vararg rules: Rule2<T>) {

    val rules: List<Rule2<T>> = rules.toList()

    /** Decides whether the field takes part in validation, see [setExtraValidation] */
    internal var extraValidation: () -> Boolean = { true }

    val isEnabled: Boolean get() = extraValidation()

    abstract val value: T

    abstract fun showError(error: ValidationError2<T>)

    abstract fun clearError()

    /** Calls [onChange] with each new value, not with the current one */
    abstract fun observeValue(onChange: (T) -> Unit)
}

/**
 * Validates this field only while [condition] holds.
 */
fun <T> ValidatedField<T>.setExtraValidation(condition: () -> Boolean) {
    extraValidation = condition
}
