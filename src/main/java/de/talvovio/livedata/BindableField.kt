package de.talvovio.livedata

import androidx.lifecycle.LiveData

/**
 * Returns a [LiveData] that always holds the negated value of this [BindableField].
 *
 * @receiver [BindableField]<[Boolean]> The field to negate.
 * @return [LiveData]<[Boolean]> A new [LiveData] that represents the negated value of this field.
 */
fun BindableField<Boolean>.negated(): LiveData<Boolean> =
    transform { value -> !value }
