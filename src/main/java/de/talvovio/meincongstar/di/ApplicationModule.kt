package de.talvovio.meincongstar.di

import android.app.Application
import android.content.Context
import android.content.res.Resources
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.urbanairship.automation.InAppAutomation
import de.talvovio.injection.Provides
import de.talvovio.meincongstar.core.ui.injection.qualifiers.Date
import de.talvovio.meincongstar.core.ui.injection.qualifiers.DateTime
import java.time.Clock
import java.time.format.DateTimeFormatter
import java.util.Locale
import obfuscated.DateFormatter
import de.talvovio.libs.navigation.NavController
import javax.inject.Singleton
import de.talvovio.meincongstar.core.dialog.DialogRepository
import obfuscated.DialogProvider
import obfuscated.LifecycleListener
import obfuscated.NavigationRegistry

/**
 * App-wide providers. The start registers this module in the application scope, and every
 * older Activity registers it again in its own scope, so each provider ignores the second
 * registration. The [Application] itself is registered by the start.
 */
class ApplicationModule {

    @Provides(ignoreOverrideAttempts = true)
    fun provideContext(application: Application): Context = application

    /** The one navigation of the app, over the routes the initializers register. */
    @Provides(ignoreOverrideAttempts = true)
    @Singleton
    fun provideNavController(registry: NavigationRegistry): NavController = NavController(registry)

    /** The dialogs the app asks to show are queued in the dialog repository. */
    @Provides(ignoreOverrideAttempts = true)
    fun provideDialogProvider(repository: DialogRepository): DialogProvider = repository

    /** The listeners of the application's life; the features add theirs in modules of their own. */
    @Provides
    fun provideLifecycleListeners(): Set<@JvmSuppressWildcards LifecycleListener> = emptySet()

    @Provides(ignoreOverrideAttempts = true)
    fun provideResources(application: Application): Resources = application.resources

    /** The device's clock in its time zone. */
    @Provides(ignoreOverrideAttempts = true)
    fun provideClock(): Clock = Clock.systemDefaultZone()

    /** Dates as shown to the user: 24.12.2024. */
    @Provides(ignoreOverrideAttempts = true)
    @Date
    fun provideDateFormatter(): DateTimeFormatter = DateFormatter.formatter

    /** Date and time as shown to the user: 24.12.2024 18:30. */
    @Provides(ignoreOverrideAttempts = true)
    @DateTime
    fun provideDateTimeFormatter(): DateTimeFormatter = DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm", Locale.GERMANY)

    /** The in-app messaging of the push provider (Airship), paused while nobody is logged in. */
    @Provides(ignoreOverrideAttempts = true)
    fun provideInAppAutomation(): InAppAutomation = InAppAutomation.shared()

    /** The store's rating prompt (Play In-App Review). */
    @Provides(ignoreOverrideAttempts = true)
    fun provideReviewManager(application: Application): ReviewManager = ReviewManagerFactory.create(application)
}
