/*
 * Background job that fetches data from a backend over HTTP and caches it in the temp_widget_store
 * preferences. doWork fetches the current reading first; if that throws it records an error,
 * refreshes the widgets and returns failure. Otherwise it fetches the history for the returned
 * device id and the latest version, ignoring their failures, then calls both widget refresh
 * helpers and returns success.
 */
package cz.lorridor.temp_widget

import android.content.Context

import androidx.work.Worker
import androidx.work.WorkerParameters

import app.support.AppHelpers
import work.WidgetUpdater
import widget.TemperatureSample

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

import org.json.JSONObject

class TemperatureFetchWorker(context: Context, params: WorkerParameters) : Worker(context, params) {
    override fun doWork(): Result {
        val deviceId = try {
            fetchTemperature()
        } catch (e: Exception) {
            // Any exception from the reading fetch, such as a non-200 status or bad JSON, stores
            // an error string that the next successful fetchTemperature removes.
            val prefs = applicationContext.getSharedPreferences("temp_widget_store", Context.MODE_PRIVATE)
            prefs.edit().putString("error", "bez spojení").apply()
            AppHelpers.updateWidgets(applicationContext)
            WidgetUpdater.updateSmallWidgets(applicationContext)
            return Result.failure()
        }
        // History and version lookups are best-effort
        deviceId?.let {
            try {
                fetchHistory(it)
            } catch (ignored: Exception) {
            }
        }
        try {
            checkLatestVersion()
        } catch (ignored: Exception) {
        }
        AppHelpers.updateWidgets(applicationContext)
        WidgetUpdater.updateSmallWidgets(applicationContext)
        return Result.success()
    }

    /**
     * Returns the device id, or null when the response has none, in which case doWork skips the
     * history request.
     */
    fun fetchTemperature(): String? {
        val json = fetchText("$backend/teplota/api.php")
        val root = JSONObject(json)
        val temperature = if (root.isNull("temperature")) null else root.getDouble("temperature").toFloat()
        val ageS = if (root.isNull("age_s")) 0L else root.getLong("age_s")
        // age_s counts seconds before now, e.g. 90 gives now minus 90000 ms; a missing age counts
        // as measured now.
        val measuredAt = System.currentTimeMillis() - ageS * 1000L
        val deviceId = if (root.isNull("device_id")) null else root.getString("device_id")
        val location = root.optString("location", "")

        // Float.MIN_VALUE marks a missing reading
        applicationContext.getSharedPreferences("temp_widget_store", Context.MODE_PRIVATE).edit()
            .putBoolean("has_value", true)
            .putFloat("temperature", temperature ?: Float.MIN_VALUE)
            .putString("location", location)
            .putLong("measured_at_ms", measuredAt)
            .putString("device_id", deviceId)
            .remove("error")
            .apply()
        return deviceId
    }

    fun fetchHistory(deviceId: String) {
        val encodedId = URLEncoder.encode(deviceId, "UTF-8")
        // The id is URL-encoded so reserved characters reach the server intact.
        val url = "$backend/devices/api.php?action=history&id=$encodedId&days=1&max=200"
        val root = JSONObject(fetchText(url))
        val rows = root.getJSONArray("rows")
        val list = mutableListOf<TemperatureSample>()
        for (i in 0 until rows.length()) {
            // Non-object rows and rows lacking t or temp are skipped instead of failing the whole
            // history.
            val row = rows.optJSONObject(i) ?: continue
            if (row.isNull("t") || row.isNull("temp")) continue
            list.add(TemperatureSample(row.getLong("t"), row.getDouble("temp").toFloat()))
        }
        // distinctBy keeps the first sample for each time, then sorting puts them in ascending
        // time; e.g. times 5, 3, 5 become 3, 5, keeping the first 5's value.
        val distinct = list
            .distinctBy { it.time }
            .sortedBy { it.time }
        // Stored as time,temperature pairs joined by ';', e.g. "3,20.5;5,21.0"; no usable rows
        // stores an empty string.
        val serialized = distinct.joinToString(";") { "${it.time},${it.temperature}" }
        applicationContext.getSharedPreferences("temp_widget_store", Context.MODE_PRIVATE).edit()
            .putString("series", serialized)
            .apply()
    }

    fun checkLatestVersion() {
        val json = fetchText("$backend/download/latest.php")
        val latest = JSONObject(json).optString("version", "")
        // An empty or absent version leaves any stored latest_version unchanged.
        if (latest.length > 0) {
            applicationContext.getSharedPreferences("temp_widget_store", Context.MODE_PRIVATE).edit()
                .putString("latest_version", latest)
                .apply()
        }
    }

    companion object {
        // Base address of the three calls; the system property temp_widget.backend points them elsewhere.
        @JvmStatic
        val backend: String get() = System.getProperty("temp_widget.backend", "https://widget-backend.example")

        @JvmStatic
        fun fetchText(url: String): String {
            // Both timeouts are 10 seconds, so a stalled server makes the call throw instead of
            // blocking the worker.
            val connection = (URL(url).openConnection() as HttpURLConnection).apply {
                requestMethod = "GET"
                connectTimeout = 10000
                readTimeout = 10000
            }
            return try {
                // Any status other than 200 throws, sending callers down the same path as a
                // network error.
                if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                    throw IllegalStateException("HTTP ${connection.responseCode}")
                }
                connection.inputStream.bufferedReader().use { it.readText() }
            } finally {
                connection.disconnect()
            }
        }
    }
}
