/*
 * On each system update request, redraws every small widget from storage and schedules the
 * periodic refresh, which leaves an already scheduled one in place.
 */
package cz.lorridor.temp_widget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import temperature.widget.TemperatureWidgetUtils
import work.WidgetUpdater

/** The small widget: icon and temperature. */
class TemperatureWidgetSmallProvider : AppWidgetProvider() {
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        WidgetUpdater.updateSmallWidgets(context)
        TemperatureWidgetUtils.schedulePeriodicRefresh(context)
    }
}
