package de.talvovio.meincongstar.shared.ui.validation

import com.mobsandgeeks.saripaar.annotation.ValidateUsing

/**
 * The field holds a German IBAN: DE and 20 digits, spaces aside.
 */
@ValidateUsing(GermanIbanRule::class)
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class GermanIban(
    val sequence: Int = -1,
    val messageResId: Int = -1,
    val message: String = ""
)
