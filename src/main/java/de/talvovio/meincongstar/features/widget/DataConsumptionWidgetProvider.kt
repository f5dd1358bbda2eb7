package de.talvovio.meincongstar.features.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.widget.RemoteViews
import android.view.View
import de.talvovio.penny.R
import javax.inject.Inject
import javax.inject.Singleton
import kotlin.reflect.KClass

/** The home-screen widget with a contract's data use; the system sends it the widget broadcasts. */
class DataConsumptionWidgetProvider : BaseDataConsumptionWidgetProvider() {
    @Inject lateinit var widget: DataConsumptionWidget

    override val widgetIdProvider: WidgetUpdater get() = widget
}

/**
 * Draws the data use widgets: the title, the volume left of the whole volume and its bar, or the
 * texts of an error; a tap opens what the updater chose.
 */
@Singleton
class DataConsumptionWidget @Inject constructor(context: Context) : WidgetUpdater(context) {

    override fun getReceiverClass(): KClass<*> = DataConsumptionWidgetProvider::class

    override fun getLayoutId(): Int = R.layout.widget_data_consumption

    override fun getContractIds(): Set<String> = getWidgetIds(context).map { widgetId ->
        AppWidgetManager.getInstance(context).getAppWidgetOptions(widgetId).getString("contract id", "-1")
    }.toSet()

    override fun updateWithData(context: Context, widgetData: WidgetData, appWidgetId: Int, pendingIntent: PendingIntent?) =
        updateWidget(context, appWidgetId) {
            setTextViewText(R.id.widget_title, widgetData.title)
            setTextViewText(R.id.widget_remaining_volume, widgetData.remainingVolume)
            setTextViewText(R.id.widget_initial_volume, widgetData.initialVolume)
            setViewVisibility(R.id.widget_progress, View.VISIBLE)
            setProgressBar(R.id.widget_progress, 100, widgetData.progressPercentage ?: 0, false)
            pendingIntent?.let { setOnClickPendingIntent(R.id.widget_root, it) }
            applyColors(it)
        }

    override fun updateWithError(context: Context, widgetError: WidgetError, appWidgetId: Int, pendingIntent: PendingIntent?) =
        updateWidget(context, appWidgetId) {
            setTextViewText(R.id.widget_title, widgetError.msisdn ?: widgetError.title)
            setTextViewText(R.id.widget_remaining_volume, widgetError.shortText)
            setTextViewText(R.id.widget_initial_volume, widgetError.subTitle)
            setViewVisibility(R.id.widget_progress, View.GONE)
            pendingIntent?.let { setOnClickPendingIntent(R.id.widget_root, it) }
            applyColors(it)
        }

    /** The colours chosen in the widget's configuration; the bar's only from Android 12. */
    private fun RemoteViews.applyColors(options: Bundle) {
        if (options.containsKey("background color")) setInt(R.id.widget_root, "setBackgroundColor", options.getInt("background color"))
        if (options.containsKey("text color")) listOf(R.id.widget_title, R.id.widget_remaining_volume, R.id.widget_initial_volume)
            .forEach { setTextColor(it, options.getInt("text color")) }
        if (options.containsKey("used volume color") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            setColorStateList(R.id.widget_progress, "setProgressBackgroundTintList", ColorStateList.valueOf(options.getInt("used volume color")))
    }

    /** Until the first data arrives, a tap on any of the widgets opens the app. */
    override fun onUpdate(context: Context, pendingIntent: PendingIntent?) {
        val views = RemoteViews(context.packageName, getLayoutId())
        pendingIntent?.let { views.setOnClickPendingIntent(R.id.widget_root, it) }
        getWidgetIds(context).forEach { AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(it, views) }
    }
}
