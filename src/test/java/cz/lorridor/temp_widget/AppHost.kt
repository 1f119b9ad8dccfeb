/*
 * Runs the app once under Robolectric against a local BackendStub server and prints what the
 * activity and both widget kinds display, for reading by eye rather than for assertions.
 */
package cz.lorridor.temp_widget

import android.appwidget.AppWidgetManager
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.work.impl.WorkManagerImpl
import backend.BackendStub
import java.nio.file.Paths
import java.util.concurrent.TimeUnit.SECONDS
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Starts the app in Robolectric, its host, against the backend stand-in, and prints what it shows:
 * mvn test -Dtest=AppHost [-Dreadings=FILE]
 */
@RunWith(RobolectricTestRunner::class)
class AppHost {
    @Test
    fun run() {
        // Port 0 takes any free port; -Dreadings picks another readings file.
        val server = BackendStub.start(Paths.get(System.getProperty("readings", "stubs/backend/readings.csv")), 0)
        System.setProperty("temp_widget.backend", "http://127.0.0.1:${server.address.port}")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup()
        val widgets = shadowOf(AppWidgetManager.getInstance(activity.get()))
        val large = widgets.getViewFor(widgets.createWidget(TemperatureWidgetProvider::class.java, R.layout.widget_large))
        val small = widgets.getViewFor(widgets.createWidget(TemperatureWidgetSmallProvider::class.java, R.layout.widget_small))
        // Waits for the refresh that the activity's onStart enqueued.
        WorkManagerImpl.getInstance(activity.get()).work["temperature_refresh_now"]!!.get(30, SECONDS)
        // A restart runs onStart again, so the TextView shows what that refresh stored.
        activity.pause().stop().start()
        val shown = { view: ViewGroup ->
            (0 until view.childCount).map { view.getChildAt(it) }.joinToString(" | ") {
                // Icons print as their drawable's entry name, such as "icon temp_warm"; every
                // other child is taken to be a TextView.
                if (it is ImageView) "icon " + view.resources.getResourceEntryName(shadowOf(it.drawable).createdFromResId)
                else (it as TextView).text.toString()
            }
        }
        // Newlines are flattened so the activity's two lines print as one.
        println("Activity: " + shown(activity.get().requireViewById(android.R.id.content)).replace('\n', ' '))
        println("Large widget: " + shown(large as ViewGroup))
        println("Small widget: " + shown(small as ViewGroup))
        server.stop(0)
    }
}
