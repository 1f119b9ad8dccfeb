/*
 * Draws the home-screen widgets from the "temp_widget_store" preferences and formats the stored
 * reading for display. drawWidgets sets the parts both widget kinds share on one RemoteViews and
 * runs the caller's callback for the rest. It then sends those same views to every widget of the
 * given provider class. updateWidgets does this for the large layout and adds location, time,
 * error and the day's range. Float.MIN_VALUE marks a reading without a temperature, which shows as
 * a dash, like no reading at all.
 */
package app.support

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.SharedPreferences
import android.text.format.DateFormat
import android.widget.RemoteViews
import app.text.match.DelimitedSequence
import cz.lorridor.temp_widget.R
import cz.lorridor.temp_widget.TemperatureWidgetProvider
import temperature.widget.TemperatureWidgetUtils
import widget.TemperatureSample

object AppHelpers {
    /** The stored temperature, or null when none is stored or the reading had none. */
    fun storedTemperature(prefs: SharedPreferences): Float? =
        prefs.getFloat("temperature", Float.MIN_VALUE).takeIf { prefs.getBoolean("has_value", false) && it != Float.MIN_VALUE }

    /**
     * Null gives an en dash; otherwise the value is rounded to one decimal and the unit is added,
     * so 21.44f gives "21.4 °C".
     */
    fun temperatureText(temperature: Float?) =
        temperature?.let { TemperatureWidgetUtils.formatTemperature(it) + " °C" } ?: "–"

    /** Draws every widget of the provider: icon, temperature and what [more] adds; a tap opens the app. */
    fun drawWidgets(context: Context, provider: Class<*>, layout: Int, more: (RemoteViews, SharedPreferences) -> Unit = { _, _ -> }) {
        val prefs = context.getSharedPreferences("temp_widget_store", Context.MODE_PRIVATE)
        val views = RemoteViews(context.packageName, layout)
        val temperature = storedTemperature(prefs)
        views.setImageViewResource(R.id.icon, TemperatureWidgetUtils.getTemperatureIconRes(temperature))
        views.setTextViewText(R.id.temperature, temperatureText(temperature))
        views.setOnClickPendingIntent(R.id.widget, TemperatureWidgetUtils.createLaunchPendingIntent(context))
        more(views, prefs)
        val manager = AppWidgetManager.getInstance(context)
        manager.updateAppWidget(manager.getAppWidgetIds(ComponentName(context, provider)), views)
    }

    /** Draws every large widget from the stored reading and history. */
    fun updateWidgets(context: Context) = drawWidgets(context, TemperatureWidgetProvider::class.java, R.layout.widget_large) { views, prefs ->
        views.setTextViewText(R.id.location, prefs.getString("location", ""))
        val measured = prefs.getBoolean("has_value", false)
        views.setTextViewText(R.id.time, if (measured) DateFormat.format("HH:mm", prefs.getLong("measured_at_ms", 0)) else "")
        views.setTextViewText(R.id.error, prefs.getString("error", ""))
        // The series holds "time,temp" pairs joined by ';'
        val series = prefs.getString("series", "")!!
        // Splits on ';' with a delimiter length of 1. "100,18.5;105,23.0" gives the samples (100,
        // 18.5) and (105, 23.0). An empty series yields one empty piece, which the filter drops.
        // An entry without a comma or with a non-numeric part throws before updateAppWidget, so no
        // widget is updated.
        val samples = DelimitedSequence(series) { text, from -> text.indexOf(';', from).takeIf { it >= 0 }?.to(1) }
            .map { series.substring(it) }
            .filter { it.isNotEmpty() }
            .map { it.split(',').let { (time, temp) -> TemperatureSample(time.toLong(), temp.toFloat()) } }
            .toList()
        // Uses today's samples when at least three exist, otherwise the whole history. For
        // example, 18.5, 23.0 and 21.4 give "18.5 – 23.0 °C", and no samples give a blank.
        val today = TemperatureWidgetUtils.filterTodayEntries(samples)
        views.setTextViewText(R.id.range, if (today.isEmpty()) "" else
            today.minOf { it.temperature }.let(TemperatureWidgetUtils::formatTemperature) + " – " +
                today.maxOf { it.temperature }.let(TemperatureWidgetUtils::formatTemperature) + " °C")
    }
}
