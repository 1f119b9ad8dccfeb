/*
 * Tests the app end to end under Robolectric. It covers the fetch worker against a local
 * BackendStub server, scheduling through WorkManagerImpl's map of unique work, and what the
 * activity and both widget kinds show. The fields share the app's preference store, the shadowed
 * widget manager and that work map. Tests seed state with store() or a readings text and read
 * results back from the same places. fetch() runs a worker outside the work map and blocks until
 * it ends.
 */
package cz.lorridor.temp_widget

import android.appwidget.AppWidgetManager
import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import backend.BackendStub
import com.sun.net.httpserver.HttpServer
import java.nio.file.Files
import java.util.concurrent.TimeUnit.SECONDS
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import temperature.widget.TemperatureWidgetUtils
import work.WidgetUpdater

@RunWith(RobolectricTestRunner::class)
class AppTest {
    private val context = RuntimeEnvironment.getApplication()
    private val prefs = context.getSharedPreferences("temp_widget_store", Context.MODE_PRIVATE)
    private val widgets = shadowOf(AppWidgetManager.getInstance(context))
    private val work = WorkManagerImpl.getInstance(context).work
    private var server: HttpServer? = null

    @After
    fun stopBackend() {
        server?.stop(0)
    }

    /** Starts the backend stand-in on the readings and points the app at it. */
    private fun backend(readings: String) {
        server?.stop(0)
        server = BackendStub.start(Files.writeString(Files.createTempFile("readings", ".csv"), readings), 0)
        System.setProperty("temp_widget.backend", "http://127.0.0.1:${server!!.address.port}")
    }

    private fun fetch(readings: String): Result {
        backend(readings)
        // Because it is constructed directly, the worker skips the scheduler and its network wait,
        // so it runs even after offline().
        return TemperatureFetchWorker(context, WorkerParameters()).startWork().get()
    }

    /** Takes the network away, so that periodic work waits, until the returned call gives it back. */
    private fun offline(): () -> Unit {
        val manager = context.getSystemService(ConnectivityManager::class.java)!!
        val network = manager.activeNetworkInfo
        shadowOf(manager).setActiveNetworkInfo(null)
        return { shadowOf(manager).setActiveNetworkInfo(network) }
    }

    private fun store(temperature: Float, error: String? = null) {
        // Uses epoch seconds. The three samples from the last 9 seconds all count as today, giving
        // a range of 18.5 – 23.0. A null error removes the key.
        val now = System.currentTimeMillis() / 1000
        prefs.edit().putBoolean("has_value", true).putFloat("temperature", temperature).putString("location", "Zahrada")
            .putString("error", error).putString("series", "${now - 9},18.5;${now - 5},23.0;$now,21.4").commit()
    }

    private fun text(view: View, id: Int) = view.requireViewById<TextView>(id).text.toString()

    private fun icon(view: View) = shadowOf(view.requireViewById<ImageView>(R.id.icon).drawable).createdFromResId

    @Test
    fun immediateRefreshStoresNewestReading() {
        prefs.edit().putString("error", "bez spojení").commit()
        // The backend answers with the row of smallest age, 90 s, so 21.4 from Zahrada/garden is
        // stored rather than 19.5 or the shed's 18.0.
        backend("garden,Zahrada,600,19.5\ngarden,Zahrada,90,21.4\nshed,Kůlna,300,18.0")
        val before = System.currentTimeMillis()
        TemperatureWidgetUtils.enqueueImmediateRefresh(context)
        work["temperature_refresh_now"]!!.get(10, SECONDS)
        assertEquals(21.4f, prefs.getFloat("temperature", 0f))
        assertEquals(listOf("Zahrada", "garden"), listOf(prefs.getString("location", null), prefs.getString("device_id", null)))
        assertFalse(prefs.contains("error"))
        // measured_at_ms is the fetch time minus the 90-second age, so it falls between the start
        // and now, both shifted by 90 000 ms.
        assertTrue(prefs.getLong("measured_at_ms", 0) in before - 90_000..System.currentTimeMillis() - 90_000)
        fetch("garden,Zahrada,90,")
        // An empty temperature comes back as JSON null and is stored as the Float.MIN_VALUE
        // marker, which the widgets show as a dash.
        assertEquals(Float.MIN_VALUE, prefs.getFloat("temperature", 0f))
    }

    @Test
    fun historyIsStoredOncePerTimeOldestFirst() {
        // The garden rows come back in file order at ages 60, 60, 120 and 180 s. The stored series
        // keeps the first value for each time, skips the null and puts the oldest first: 20.0,
        // then 21.0 120 s later.
        assertSame(Result.success(), fetch("garden,Zahrada,60,21.0\ngarden,Zahrada,60,25.0\ngarden,Zahrada,120,\nshed,Kůlna,900,5.0\ngarden,Zahrada,180,20.0"))
        val samples = prefs.getString("series", null)!!.split(';').map { it.split(',') }
        assertEquals(listOf("20.0", "21.0"), samples.map { it[1] })
        assertEquals(120, samples[1][0].toLong() - samples[0][0].toLong())
        val series = prefs.getString("series", null)
        // A history the worker can't read leaves the series alone and doesn't fail the work
        assertSame(Result.success(), fetch("garden,Zahrada,60,21.0\ngarden,Zahrada,120,n/a"))
        assertEquals(series, prefs.getString("series", null))
    }

    @Test
    fun latestVersionIsStoredUnlessEmpty() {
        fetch("version,1.5.0\ngarden,Zahrada,60,21.0")
        fetch("version,\ngarden,Zahrada,60,21.0")
        assertEquals("1.5.0", prefs.getString("latest_version", null))
    }

    @Test
    fun failedReadingStoresErrorRedrawsWidgetsAndFails() {
        // Keeps the periodic refresh that adding widgets schedules from running; the direct fetch
        // still reaches the loopback server.
        offline()
        val large = widgets.createWidget(TemperatureWidgetProvider::class.java, R.layout.widget_large)
        val small = widgets.createWidget(TemperatureWidgetSmallProvider::class.java, R.layout.widget_small)
        store(21.4f)
        // With no reading row the backend answers 404. The worker stores the error, redraws both
        // kinds (the small one still shows the stored 21.4) and fails.
        assertSame(Result.failure(), fetch("version,1.5.0"))
        assertEquals("bez spojení", text(widgets.getViewFor(large), R.id.error))
        assertEquals("21.4 °C", text(widgets.getViewFor(small), R.id.temperature))
        server!!.stop(0)
        prefs.edit().remove("error").commit()
        assertSame(Result.failure(), TemperatureFetchWorker(context, WorkerParameters()).startWork().get())
        assertEquals("bez spojení", prefs.getString("error", null))
    }

    @Test
    fun periodicRefreshIsKeptAndImmediateOneReplaced() {
        val online = offline()
        TemperatureWidgetUtils.schedulePeriodicRefresh(context)
        val periodic = work["temperature_refresh"]
        TemperatureWidgetUtils.schedulePeriodicRefresh(context)
        assertSame(periodic, work["temperature_refresh"])
        // The periodic run holds the single work thread waiting for a network. Both immediate
        // requests therefore stay queued, and the first is cancelled before it starts.
        TemperatureWidgetUtils.enqueueImmediateRefresh(context)
        val first = work["temperature_refresh_now"]!!
        TemperatureWidgetUtils.enqueueImmediateRefresh(context)
        assertTrue(first.isCancelled)
        backend("garden,Zahrada,60,21.0")
        online()
        work["temperature_refresh_now"]!!.get(10, SECONDS)
        assertEquals(21.0f, prefs.getFloat("temperature", 0f))
    }

    @Test
    fun largeWidgetShowsStoredReading() {
        offline()
        store(21.44f, "bez spojení")
        val view = widgets.getViewFor(widgets.createWidget(TemperatureWidgetProvider::class.java, R.layout.widget_large))
        // 21.44 falls in the warm band, which starts at 20, and shows as "21.4 °C".
        assertEquals(R.drawable.temp_warm, icon(view))
        assertEquals("21.4 °C", text(view, R.id.temperature))
        assertEquals("Zahrada", text(view, R.id.location))
        assertEquals("bez spojení", text(view, R.id.error))
        assertEquals("18.5 – 23.0 °C", text(view, R.id.range))
    }

    @Test
    fun smallWidgetShowsIconAndTemperature() {
        offline()
        store(-4f)
        val view = widgets.getViewFor(widgets.createWidget(TemperatureWidgetSmallProvider::class.java, R.layout.widget_small))
        assertEquals(listOf(R.drawable.temp_cold, "-4.0 °C"), listOf(icon(view), text(view, R.id.temperature)))
        // Float.MIN_VALUE is the no-temperature marker. Storing doesn't redraw, so the update is
        // called by hand.
        store(Float.MIN_VALUE)
        WidgetUpdater.updateSmallWidgets(context)
        assertEquals(listOf(R.drawable.temp_none, "–"), listOf(icon(view), text(view, R.id.temperature)))
    }

    @Test
    fun activityShowsStoredReadingAndRefreshes() {
        store(21.44f)
        backend("cellar,Sklep,60,12.5")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        val reading = activity.get().requireViewById<ViewGroup>(android.R.id.content).getChildAt(0) as TextView
        assertEquals("21.4 °C\nZahrada", reading.text.toString())
        work["temperature_refresh_now"]!!.get(10, SECONDS)
        assertEquals("Sklep", prefs.getString("location", null))
        // After the refresh an error is set, and the restart's onStart shows it instead of the
        // reading.
        prefs.edit().putString("error", "bez spojení").commit()
        activity.pause().stop().start()
        assertEquals("bez spojení", reading.text.toString())
    }
}
