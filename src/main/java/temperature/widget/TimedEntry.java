package temperature.widget;

/**
 * An entry stamped with its time in epoch seconds.
 */
public abstract class TimedEntry {
    public final long timestamp;

    protected TimedEntry(long timestamp) {
        this.timestamp = timestamp;
    }
}
