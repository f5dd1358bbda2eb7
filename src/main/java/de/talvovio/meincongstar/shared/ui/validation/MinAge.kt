package de.talvovio.meincongstar.shared.ui.validation

import com.mobsandgeeks.saripaar.annotation.ValidateUsing
import de.talvovio.meincongstar.shared.util.DateFormatter

/**
 * The field holds a birthday, written as [datePattern], at least [value] years ago.
 */
@ValidateUsing(MinAgeRule::class)
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class MinAge(
    val value: Long,
    val datePattern: String = DateFormatter.DATE_PATTERN,
    val sequence: Int = -1,
    val messageResId: Int = -1,
    val message: String = ""
)
