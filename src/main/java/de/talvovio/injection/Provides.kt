package de.talvovio.injection

/**
 * Marks a module method whose return value the [Injector] provides. A later registration of the
 * same key is only logged instead of failing when [ignoreOverrideAttempts] is set.
 */
@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class Provides(val ignoreOverrideAttempts: Boolean = false)
