package work

import android.content.Context
import app.support.AppHelpers
import cz.lorridor.temp_widget.R
import cz.lorridor.temp_widget.TemperatureWidgetSmallProvider

object WidgetUpdater {
    /** Draws the icon and temperature on every small widget. */
    fun updateSmallWidgets(context: Context) =
        AppHelpers.drawWidgets(context, TemperatureWidgetSmallProvider::class.java, R.layout.widget_small)
}
