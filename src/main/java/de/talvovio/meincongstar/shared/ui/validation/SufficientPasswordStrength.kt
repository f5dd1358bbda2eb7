package de.talvovio.meincongstar.shared.ui.validation

import com.mobsandgeeks.saripaar.annotation.ValidateUsing

/**
 * The field holds a password with characters of at least three of the groups lower-case letters,
 * upper-case letters, digits and other characters.
 */
@ValidateUsing(SufficientPasswordStrengthRule::class)
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class SufficientPasswordStrength(
    val sequence: Int = -1,
    val messageResId: Int = -1,
    val message: String = ""
)
