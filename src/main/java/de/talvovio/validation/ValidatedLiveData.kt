package de.talvovio.validation

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * A [ValidatedField] that holds its value in [source] and its shown error in [error].
 */
class ValidatedLiveData<T>(val source: MutableLiveData<T>, vararg rules: Rule2<T>) : ValidatedField<T>(*rules) {

    private val mutableError = MutableLiveData<ValidationError2<T>?>(null)
    val error: LiveData<ValidationError2<T>?> get() = mutableError

    private val observers = mutableListOf<Observer<T>>()

    @Suppress("UNCHECKED_CAST")
    override val value: T get() = source.value as T

    fun update(value: T) {
        source.value = value
    }

    override fun showError(error: ValidationError2<T>) {
        mutableError.value = error
    }

    override fun clearError() {
        mutableError.value = null
    }

    override fun observeValue(onChange: (T) -> Unit) {
        // observeForever hands over the current value at once; only later values are changes
        var current = source.isInitialized
        val observer = Observer<T> { value ->
            if (current) current = false else onChange(value)
        }
        source.observeForever(observer)
        current = false
        observers += observer
    }

    /** Stops observing [source] */
    fun release() {
        observers.forEach { source.removeObserver(it) }
        observers.clear()
    }
}

/**
 * Validates the value of this [MutableLiveData] with [rules].
 */
fun <T> MutableLiveData<T>.validate(vararg rules: Rule2<T>): ValidatedLiveData<T> = ValidatedLiveData(this, *rules)
