/*
 * Refreshes the data consumption widgets and keeps a repeating alarm that triggers those
 * refreshes. On onUpdate, the widget ids are handed to the updater, data is fetched once for each
 * distinct contract id, and the alarm is armed. When the alarm fires, it sends
 * ACTION_UPDATE_WIDGET back to the same provider class, and onReceive fetches again for that
 * provider's widgets. Every callback runs inside runWithInjection, so the fields are injected
 * before use and any exception is only logged. The alarm's PendingIntent is built the same way in
 * updateAlarmManager and onDisabled, so the cancel calls match it.
 */
package de.talvovio.meincongstar.features.widget

import android.app.AlarmManager
import android.app.PendingIntent
import android.app.PendingIntent.FLAG_IMMUTABLE
import android.app.PendingIntent.FLAG_UPDATE_CURRENT
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import de.talvovio.injection.Injector
import de.talvovio.meincongstar.shared.remoteconfig.RemoteConfig
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import obfuscated.AppDispatchers
import obfuscated.AppLogger
import obfuscated.AppScope

/**
 * Base for data consumption widget providers. Each instance refreshes its widgets from its own
 * "de.talvovio.ACTION_UPDATE_WIDGET" broadcast and keeps a repeating alarm that sends it.
 */
abstract class BaseDataConsumptionWidgetProvider : AppWidgetProvider() {
    init {
        AppLogger.debug("Creating new ${javaClass.simpleName}")
    }

    /**
     * Serves as the injection marker in runWithInjection; using it before injection throws an
     * UninitializedPropertyAccessException.
     */
    @Inject lateinit var updater: DataConsumptionWidgetUpdater
    /**
     * Each subclass supplies the ids of its own widgets; these decide whether the alarm stays
     * armed and which widgets a timed refresh covers.
     */
    abstract val widgetIdProvider: WidgetUpdater

    @Inject lateinit var remoteConfig: RemoteConfig

    // Injects the fields on first use and logs any exception instead of letting it escape the receiver
    fun runWithInjection(block: () -> Unit) {
        try {
            // Injection runs once per instance; later callbacks on the same instance skip it.
            if (!::updater.isInitialized) {
                Injector.applicationScope.inject(this)
            }
            block()
        } catch (e: Exception) {
            AppLogger.error(
                e,
                "Could not inject fields and update data consumption widget when receiving broadcast"
            )
        }
    }

    private fun fetchDataForWidgets(widgetIds: List<Int>) {
        // Widgets without a contract id map to "-1"; for example, three widgets with ids "A", "A"
        // and none give the set {"A", "-1"}, so each contract is refreshed once.
        val contractIds = widgetIds.map { widgetId ->
            val options = AppWidgetManager.getInstance(updater.context).getAppWidgetOptions(widgetId)
            options.getString("contract id", "-1")
        }.toSet()
        AppLogger.debug(
            "fetching new data for data consumption widgets with contractIds %s",
            contractIds.joinToString()
        )
        updater.refreshDataConsumption(contractIds)
    }

    private fun updateAlarmManager(context: Context) {
        val id = widgetIdProvider.getWidgetIds(widgetIdProvider.context)
        // Decide if we want to use an AlarmManager or not depending on the amount of widgets
        val enableNow = id.isNotEmpty()
        val alarmManager =
            context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

        // The intent targets the runtime subclass, so each provider type has its own alarm; class,
        // action and request code must stay identical to onDisabled for the cancel there to match.
        val intent = Intent(context, this::class.java)
        intent.action = "de.talvovio.ACTION_UPDATE_WIDGET"
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            ZERO,
            intent,
            FLAG_UPDATE_CURRENT or FLAG_IMMUTABLE
        )

        if (enableNow) {
            // Refresh the widgets repeatedly at the interval from the remote config
            AppScope.scope.launch {
                // The interval is read on the io dispatcher and used both as the first delay and
                // as the repeat period.
                val remoteConfigMillis: Long =
                    withContext(AppDispatchers.io) {
                        remoteConfig.getLong("widgetAlarmManagerIntervalMillis", 1860000L).value
                    }
                // Clears the current schedule for this PendingIntent before arming the new
                // interval.
                alarmManager.cancel(pendingIntent)
                // ELAPSED_REALTIME does not wake the device; the first broadcast is due one
                // interval from now.
                alarmManager.setInexactRepeating(
                    AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + remoteConfigMillis,
                    remoteConfigMillis,
                    pendingIntent
                )
            }
        } else {
            // With no widgets of this type left, no timed refresh is kept.
            alarmManager.cancel(pendingIntent)
        }
    }

    override fun onAppWidgetOptionsChanged(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int,
        newOptions: Bundle
    ) = runWithInjection {
        AppLogger.debug("onAppWidgetOptionsChanged called for data consumption widget with id $appWidgetId")
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions)
    }

    override fun onDeleted(context: Context?, appWidgetIds: IntArray) = runWithInjection {
        super.onDeleted(context, appWidgetIds)
        // Drops the stored state of each removed widget id.
        appWidgetIds.forEach(updater.widgetStates::remove)
    }

    final override fun onDisabled(context: Context) = runWithInjection {
        val intent = Intent(context, this::class.java)
        intent.action = "de.talvovio.ACTION_UPDATE_WIDGET"
        // This rebuilds the same PendingIntent that updateAlarmManager uses, cancels the
        // PendingIntent itself, and then removes any alarm still registered for it.
        PendingIntent.getBroadcast(
            context,
            ZERO,
            intent,
            FLAG_UPDATE_CURRENT or FLAG_IMMUTABLE
        ).also(PendingIntent::cancel).let {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // stop the recurring alarm when we are disabled
            alarmManager.cancel(it)
        }
    }

    final override fun onReceive(context: Context, intent: Intent) = runWithInjection {
        // The base class dispatches the standard widget actions to the overrides here, and those
        // re-enter runWithInjection.
        super.onReceive(context, intent)
        // This custom action comes from the repeating alarm; its refresh covers every current
        // widget of this provider, not only the ids in the intent.
        if (intent.action == "de.talvovio.ACTION_UPDATE_WIDGET") {
            val appWidgetIds = widgetIdProvider.getWidgetIds(context)
            fetchDataForWidgets(appWidgetIds.toList())
        } else if (intent.action == "de.talvovio.ACTION_START_ALARM_MANAGER") {
            // This broadcast can arm or cancel the alarm without an onUpdate call.
            updateAlarmManager(context)
        }
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) = runWithInjection {
        AppLogger.debug(
            "onUpdate called for data consumption widgets with ids %s",
            appWidgetIds.toList().joinToString(prefix = "[", postfix = "]", separator = ",")
        )
        // The updater receives the ids first; then the fetch runs, and finally the alarm is armed
        // so periodic refreshes follow.
        updater.onUpdate(appWidgetIds)
        fetchDataForWidgets(appWidgetIds.toList())
        updateAlarmManager(context)
    }

    companion object {
        // Request code of the widget update broadcast
        const val ZERO = 0
    }
}
