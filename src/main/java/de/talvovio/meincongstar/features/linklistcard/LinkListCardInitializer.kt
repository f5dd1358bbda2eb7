/*
 * Declares a startup step that lists CoreInitializer as its dependency and, in initialize,
 * registers an InitializedEvent module with the application-scope injector; onApplicationCreate
 * only runs the inherited behavior.
 */
package de.talvovio.meincongstar.features.linklistcard

import android.app.Application
import de.talvovio.injection.Injector
import de.talvovio.meincongstar.core.CoreInitializer
import obfuscated.Initializer
import obfuscated.InitializedEvent

class LinkListCardInitializer : Initializer {
    override fun dependencies(): List<Class<out Initializer>> {
        return listOf(CoreInitializer::class.java)
    }

    override fun initialize(application: Application) {
        // Adds the link list card to the dashboard's cards.
        Injector.applicationScope.registerModule(InitializedEvent())
    }

    override fun onApplicationCreate(application: Application) {
        super.onApplicationCreate(application)
    }
}
