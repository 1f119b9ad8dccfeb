/*
 * Shows the stored reading in one large TextView and asks for fresh data each time the activity
 * comes to the front.
 */
package cz.lorridor.temp_widget

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import app.support.AppHelpers
import temperature.widget.TemperatureWidgetUtils

class MainActivity : Activity() {
    private lateinit var reading: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        reading = TextView(this)
        reading.textSize = 24f
        setContentView(reading)
    }

    override fun onStart() {
        super.onStart()
        // Shows what is stored, then asks for a fresh reading
        val prefs = getSharedPreferences("temp_widget_store", MODE_PRIVATE)
        // A stored error replaces the reading; otherwise the temperature and the location go on
        // two lines. New data only lands in storage, so it appears at the next onStart.
        reading.text = prefs.getString("error", null) ?: (AppHelpers.temperatureText(AppHelpers.storedTemperature(prefs)) + "\n" + prefs.getString("location", ""))
        TemperatureWidgetUtils.schedulePeriodicRefresh(this)
        TemperatureWidgetUtils.enqueueImmediateRefresh(this)
    }
}
