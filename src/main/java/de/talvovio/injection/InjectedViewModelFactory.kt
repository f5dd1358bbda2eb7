/*
 * Builds ViewModels through the injector scope of the hosting activity, passing the
 * SavedStateHandle to constructors as a dynamic value.
 */
package de.talvovio.injection

import android.app.Activity
import android.content.Context
import android.os.Bundle
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.savedstate.SavedStateRegistryOwner

/**
 * Resolves ViewModels with SavedStateHandle and uses correct dependency scope.
 */
internal class InjectedViewModelFactory(
    private val context: Context,
    owner: SavedStateRegistryOwner,
    defaultArgs: Bundle,
) : AbstractSavedStateViewModelFactory(owner, defaultArgs) {
    override fun <T : ViewModel> create(
        key: String,
        modelClass: Class<T>,
        handle: SavedStateHandle
    ): T {
        val activityClass = (context as? Activity)?.javaClass
        // A non-Activity context gives a null key, so Injector[null] or an unregistered class
        // falls back to the application scope.
        val injector = Injector[activityClass]
        // With addToGraph false, nothing is stored unless the key already has a provider.
        return injector.createDependency(
            modelClass,
            key,
            addToGraph = false,
            mapOf(Keys[SavedStateHandle::class.java] to handle)
        )
    }
}
