package de.talvovio.livedata

import androidx.lifecycle.LiveData

/**
 * A field of a view model that a layout binds two-way: views write into it, and read-only values
 * are derived from it with [transform].
 */
typealias BindableField<T> = DistinctLiveData<T>

/**
 * Returns a [LiveData] that always holds [function] applied to the value of this field.
 */
fun <T, R> BindableField<T>.transform(function: (T) -> R): LiveData<R> = map(function)

/**
 * Returns a [LiveData] that always holds the negated value of this [BindableField].
 *
 * @receiver [BindableField]<[Boolean]> The field to negate.
 * @return [LiveData]<[Boolean]> A new [LiveData] that represents the negated value of this field.
 */
fun BindableField<Boolean>.negated(): LiveData<Boolean> =
    transform { value -> !value }
