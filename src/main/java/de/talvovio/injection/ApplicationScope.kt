package de.talvovio.injection

/**
 * A dependency of this class, once created in any scope, is shared with every scope of the
 * [Injector].
 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class ApplicationScope
