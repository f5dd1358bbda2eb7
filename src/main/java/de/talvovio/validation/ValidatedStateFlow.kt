package de.talvovio.validation

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * A [ValidatedField] that holds its value in [source] and the text of its shown error in [error],
 * for the view models that keep their form in state flows. Values set through [update] count as
 * changes.
 */
class ValidatedStateFlow<T>(val source: MutableStateFlow<T>, vararg rules: Rule2<T>) : ValidatedField<T>(*rules) {

    private val mutableError = MutableStateFlow<CharSequence?>(null)
    val error: StateFlow<CharSequence?> get() = mutableError

    private val observers = mutableListOf<(T) -> Unit>()

    override val value: T get() = source.value

    fun update(value: T) {
        if (source.value == value) return
        source.value = value
        observers.forEach { it(value) }
    }

    override fun showError(error: ValidationError2<T>) {
        mutableError.value = error.message
    }

    override fun clearError() {
        mutableError.value = null
    }

    override fun observeValue(onChange: (T) -> Unit) {
        observers += onChange
    }
}

/**
 * Validates the value of this [MutableStateFlow] with [rules].
 */
fun <T> MutableStateFlow<T>.validate(vararg rules: Rule2<T>): ValidatedStateFlow<T> = ValidatedStateFlow(this, *rules)
