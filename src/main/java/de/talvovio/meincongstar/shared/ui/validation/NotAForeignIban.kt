package de.talvovio.meincongstar.shared.ui.validation

import com.mobsandgeeks.saripaar.annotation.ValidateUsing

/**
 * The field holds no IBAN of another country than Germany.
 */
@ValidateUsing(NotAForeignIbanRule::class)
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class NotAForeignIban(
    val sequence: Int = -1,
    val messageResId: Int = -1,
    val message: String = ""
)
