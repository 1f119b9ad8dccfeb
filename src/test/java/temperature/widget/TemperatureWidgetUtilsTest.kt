/*
 * Tests the helpers the widgets rely on: the icon for a temperature, rounding to one decimal, when
 * the history is cut to today, and counting widget ids across both providers.
 */
package temperature.widget

import android.appwidget.AppWidgetManager
import cz.lorridor.temp_widget.R
import cz.lorridor.temp_widget.TemperatureWidgetProvider
import cz.lorridor.temp_widget.TemperatureWidgetSmallProvider
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import temperature.widget.TemperatureWidgetUtils.filterTodayEntries
import temperature.widget.TemperatureWidgetUtils.formatTemperature
import temperature.widget.TemperatureWidgetUtils.getTemperatureIconRes
import widget.TemperatureSample

@RunWith(RobolectricTestRunner::class)
class TemperatureWidgetUtilsTest {
    @Test
    fun iconBandsStartAtTheirEdges() {
        assertEquals(R.drawable.temp_none, getTemperatureIconRes(null))
        // Null has its own icon. 10, 20 and 28 already give the mild, warm and hot icons, while
        // 9.9 is still cool and 0 is cold.
        assertEquals(R.drawable.temp_cold, getTemperatureIconRes(0f))
        assertEquals(R.drawable.temp_cool, getTemperatureIconRes(9.9f))
        assertEquals(R.drawable.temp_mild, getTemperatureIconRes(10f))
        assertEquals(R.drawable.temp_warm, getTemperatureIconRes(20f))
        assertEquals(R.drawable.temp_hot, getTemperatureIconRes(28f))
    }

    @Test
    fun temperatureIsRoundedToOneDecimal() {
        assertEquals("21.5", formatTemperature(21.46f))
        // Rounds to the nearest tenth and keeps the ".0" and the sign, so -2.96 gives "-3.0".
        assertEquals("-3.0", formatTemperature(-2.96f))
    }

    @Test
    fun todayEntriesOnlyWhenThreeOrMore() {
        val now = System.currentTimeMillis() / 1000
        // Two days back is never today, whatever the hour or time zone.
        val yesterday = TemperatureSample(now - 2 * 86400, 1f)
        val today = List(3) { TemperatureSample(now, it.toFloat()) }
        assertEquals(today, filterTodayEntries(today + yesterday))
        val few = today.drop(1) + yesterday
        // With only two of today's samples, the very same list comes back with yesterday's sample
        // included.
        assertSame(few, filterTodayEntries(few))
    }

    @Test
    fun countsWidgetsOfBothKinds() {
        val context = RuntimeEnvironment.getApplication()
        val widgets = shadowOf(AppWidgetManager.getInstance(context))
        widgets.createWidgets(TemperatureWidgetProvider::class.java, R.layout.widget_large, 2)
        widgets.createWidget(TemperatureWidgetSmallProvider::class.java, R.layout.widget_small)
        // Two large widgets and one small one give 3, so both providers are counted.
        assertEquals(3, TemperatureWidgetUtils.countWidgetIds(context))
    }
}
