package de.talvovio.injection

/**
 * Marks the constructor through which the [Injector] creates a ViewModel.
 */
@Target(AnnotationTarget.CONSTRUCTOR)
@Retention(AnnotationRetention.RUNTIME)
annotation class ViewModelInject
