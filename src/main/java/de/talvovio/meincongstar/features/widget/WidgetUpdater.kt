/*
 * Base for home-screen widget updaters. A subclass names its receiver class, layout and contract
 * ids, and renders either a data state or an error state into one widget instance. getWidgetIds
 * finds every placed instance bound to that receiver. updateWidget builds fresh views from the
 * layout, lets the caller fill them using that instance's options, and then pushes them. Both
 * state types carry the contract id they belong to.
 */
package de.talvovio.meincongstar.features.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.os.Bundle
import android.widget.RemoteViews
import java.time.ZonedDateTime
import kotlin.reflect.KClass

abstract class WidgetUpdater(val context: Context) {
    abstract fun getReceiverClass(): KClass<*>
    abstract fun getLayoutId(): Int
    abstract fun getContractIds(): Set<String>
    abstract fun updateWithError(
        context: Context,
        widgetError: WidgetError,
        appWidgetId: Int,
        pendingIntent: PendingIntent?,
    )

    abstract fun updateWithData(
        context: Context,
        widgetData: WidgetData,
        appWidgetId: Int,
        pendingIntent: PendingIntent?,
    )

    abstract fun onUpdate(
        context: Context,
        pendingIntent: PendingIntent?,
    )

    sealed interface WidgetState {
        val contractId: String
    }

    /**
     * Byte counts are raw Longs, while the volumes are preformatted strings shown as given.
     * Progress percentage, unit, title and timestamp may each be null.
     */
    data class WidgetData(
        override val contractId: String,
        val title: String?,
        val initialBytes: Long,
        val initialVolume: String,
        val usedBytes: Long,
        val remainingVolume: String,
        val remainingVolumeUnit: String?,
        val progressPercentage: Int?,
        val lowDataWarning: Boolean,
        val timestamp: ZonedDateTime?,
    ) : WidgetState

    data class WidgetError(
        override val contractId: String,
        val title: String?,
        val subTitle: String?,
        val shortText: String?,
        val msisdn: String?,
    ) : WidgetState

    data class WidgetInstanceUpdate(
        val widgetUpdate: WidgetState,
        val pendingIntent: PendingIntent?,
        val options: Map<String, Any>?,
    )

    companion object

    fun getWidgetIds(context: Context): IntArray {
        val appWidgetManager: AppWidgetManager = AppWidgetManager.getInstance(context)
        // The provider component is built from the subclass's receiver, so only instances of that
        // receiver come back, not instances of other widget types.
        val widgetComponent =
            ComponentName(
                context,
                getReceiverClass().java,
            )
        val widgetIds = appWidgetManager.getAppWidgetIds(widgetComponent)
        // The manager may hand back null when no widget is placed
        return widgetIds ?: intArrayOf()
    }

    internal fun updateWidget(
        context: Context,
        appWidgetId: Int,
        update: RemoteViews.(options: Bundle) -> Unit,
    ) {
        val appWidgetManager = AppWidgetManager.getInstance(context)
        val options = appWidgetManager.getAppWidgetOptions(appWidgetId)
        // A new RemoteViews is built on every call, so nothing from an earlier update carries
        // over. The update block therefore has to set everything the layout needs.
        val views = RemoteViews(context.packageName, getLayoutId())
        // The block runs before the push, because changes made to the views after updateAppWidget
        // would not reach the widget.
        update(views, options)
        appWidgetManager.updateAppWidget(appWidgetId, views)
    }
}
