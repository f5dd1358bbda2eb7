package de.talvovio.meincongstar.di

import android.app.Application
import android.content.Context
import android.content.res.Resources
import de.talvovio.injection.Provides

/**
 * App-wide providers. The start registers this module in the application scope, and every
 * older Activity registers it again in its own scope, so each provider ignores the second
 * registration. The [Application] itself is registered by the start.
 */
class ApplicationModule {

    @Provides(ignoreOverrideAttempts = true)
    fun provideContext(application: Application): Context = application

    @Provides(ignoreOverrideAttempts = true)
    fun provideResources(application: Application): Resources = application.resources
}
