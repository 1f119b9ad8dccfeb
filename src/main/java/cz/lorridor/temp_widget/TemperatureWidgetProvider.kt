package cz.lorridor.temp_widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import app.support.AppHelpers
import temperature.widget.TemperatureWidgetUtils

/** The large widget: reading, location, time, error and the day's range. */
class TemperatureWidgetProvider : AppWidgetProvider() {
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        AppHelpers.updateWidgets(context)
        TemperatureWidgetUtils.schedulePeriodicRefresh(context)
    }
}
