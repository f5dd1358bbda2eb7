package de.talvovio.meincongstar.shared.ui.validation

/**
 * Marks a view that the [ValidationController] enables while every validated field passes and
 * disables otherwise.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FIELD)
annotation class EnableIfAllValid
