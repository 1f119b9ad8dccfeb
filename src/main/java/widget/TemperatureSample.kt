package widget

import temperature.widget.TimedEntry

/** One reading of the history: [time] in epoch seconds and the temperature then. */
class TemperatureSample(time: Long, val temperature: Float) : TimedEntry(time) {
    val time get() = timestamp
}
