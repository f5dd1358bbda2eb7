package de.talvovio.validation

/**
 * The failed [rule] of the field [target]. [compileErrorsList] marks a flagged error: every error,
 * or only the first one of a [Validator] that flags only its first error.
 */
class ValidationError2<T>(
    val message: CharSequence,
    val rule: Rule2<T>,
    val target: ValidatedField<T>,
    val compileErrorsList: Boolean
)
