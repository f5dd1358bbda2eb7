package de.talvovio.validation

import android.content.res.Resources
import androidx.lifecycle.MutableLiveData

/**
 * Handles validation for multiple [ValidatedField]s.
 *
 * @param resources A [Resources] instance to ease the use of string resources, like `R.string.some_error`
 * @param liveValidation If `true` validates enabled fields again whenever their value changes,
 * otherwise only removes errors that a change resolved, defaults to `false`
 * @param firstErrorOnly If `true` only the first error found by [validateAll] is flagged, defaults to `true`
 */
class Validator(private val resources: Resources, private val liveValidation: Boolean = false, private val firstErrorOnly: Boolean = true) {

    /**
     * Insertion order is validation order, so with firstErrorOnly the earliest added failing field
     * gets the flagged error.
     */
    private val fields = mutableListOf<ValidatedField<*>>()

    /**
     * Errors for currently invalid fields
     */
    private val errors = MutableLiveData<List<ValidationError2<*>>>(emptyList())
    /**
     * Executes a validation on [fields] and updates [errors], which triggers all
     * live data updates to the UI.
     */
    fun validateAll(): Boolean {
        val newErrors = mutableListOf<ValidationError2<*>>()
        fields.forEach { field ->
            if (field.isEnabled) {
                // compileErrorsList is true for every error found, or only for the first one when
                // firstErrorOnly is set. Disabled fields are skipped and any error they already
                // show is left as is.
                val error = validateField(field, !firstErrorOnly || newErrors.isEmpty())
                error?.let { newErrors.add(it) }
            }
        }
        errors.value = newErrors
        val validationSuccessful = newErrors.isEmpty()
        return validationSuccessful
    }

    /**
     * Adds multiple fields to the list of [fields]
     */
    fun addFields(vararg validatedFields: ValidatedField<*>) {
        this.fields.addAll(validatedFields.toList())
        observeFields(validatedFields)
    }

    /**
     * Shows [message] on [field], e.g. a value the backend refused; it is treated like a failure of
     * the field's first rule, so a change that passes that rule removes it again.
     */
    fun <T> showError(message: CharSequence, field: ValidatedField<T>) {
        val error = ValidationError2(message = message, rule = field.rules.first(), target = field, compileErrorsList = false)
        field.showError(error)
        errors.value = (errors.value ?: listOf()) + error
    }

    /**
     * Validates the single [field] and shows or clears its error.
     * [compileErrorsList] is passed on to the created error.
     *
     * @return `null` when validation succeeds, and the [ValidationError2] otherwise
     */
    private fun <T> validateField(field: ValidatedField<T>, compileErrorsList: Boolean): ValidationError2<T>? {

        val value = field.value

        // Validate the field
        val firstFailedRule = field.rules
                .firstOrNull { rule ->
                    !rule.isValid(field, value)
                }

        // If there is no error, skip
        if (firstFailedRule == null) {
            field.clearError()
            return null
        }

        // Failed, generate error and return
        val error = ValidationError2(
                message = firstFailedRule.errorMessage(value, resources),
                rule = firstFailedRule,
                target = field,
                compileErrorsList = compileErrorsList
        )
        field.showError(error);
        return error
    }

    /**
     * Checks if the [error]'s rule is affected by [field] and passes for the current state
     */
    private fun <T> isErrorStillApplicable(error: ValidationError2<T>, field: ValidatedField<*>): Boolean {
        // True when the rule involves field and now passes, meaning the error is resolved.
        return (error.rule.isAffectedBy(field)) && (error.rule.isValid(error.target, error.target.value))
    }

    /**
     * Applies appropriate handling (error removal, live validation)
     */
    private fun observeFields(fields: Array<out ValidatedField<*>>) {
        fields.forEach { field: ValidatedField<*> ->
            field.observeValue { _ ->
                if (liveValidation && field.isEnabled) {
                    // Only the changed field is checked here; its error display changes, but the
                    // errors list does not.
                    validateField(field, false)
                } else {
                    updateErrors(field)
                }
            }
        }
    }

    /**
     * Removes the errors that the change of [changedField] resolved
     */
    private fun <T> updateErrors(changedField: ValidatedField<T>) {
        // A null value is treated as no errors.
        val errors = errors.value ?: listOf()
        val errorsUpdate = mutableListOf<ValidationError2<*>>()

        // A resolved error is cleared on its own target, which may be a different field than
        // changedField, and dropped; every other error is kept.
        errors.forEach { error ->
            if (isErrorStillApplicable(error, changedField)) {
                error.target.clearError()
            } else {
                errorsUpdate.add(error)
            }
        }

        this@Validator.errors.value = errorsUpdate
    }

}
