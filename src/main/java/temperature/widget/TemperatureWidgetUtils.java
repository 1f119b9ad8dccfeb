/*
 * Static helpers for the temperature home-screen widgets. They pick an icon and a one-decimal
 * label for a reading, build the intent that opens the app, count the widgets placed across both
 * provider classes, trim a timed list to today's entries, and queue fetch work with WorkManager.
 * Both enqueue methods run the same fetch worker but under different unique work names, so an
 * immediate refresh and the periodic schedule are tracked apart. The only shared state is the
 * fixed provider list.
 */
package temperature.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.work.Constraints;
import androidx.work.Logger;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.impl.WorkContinuationImpl;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;

import cz.lorridor.temp_widget.MainActivity;
import cz.lorridor.temp_widget.R;
import cz.lorridor.temp_widget.TemperatureFetchWorker;
import cz.lorridor.temp_widget.TemperatureWidgetProvider;
import cz.lorridor.temp_widget.TemperatureWidgetSmallProvider;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public abstract class TemperatureWidgetUtils {

    /**
     * Every provider class whose placed widgets countWidgetIds adds up, so a widget size missing
     * from this list is never counted.
     */
    public static final List<Class<?>> widgetProviders = kotlin.collections.CollectionsKt.listOf(new Class<?>[]{TemperatureWidgetProvider.class,
            TemperatureWidgetSmallProvider.class});

    // Drawable resource id for the given temperature range.
    public static int getTemperatureIconRes(Float temperature) {
        // Bounds trace as: 0 or below gives cold, 9.9 gives cool, 10 gives mild, 27.9 gives warm
        // and 28 gives hot; a missing reading gets its own icon.
        return temperature == null ? R.drawable.temp_none :
                temperature <= 0 ? R.drawable.temp_cold :
                        temperature < 10 ? R.drawable.temp_cool :
                                temperature < 20 ? R.drawable.temp_mild :
                                        temperature < 28 ? R.drawable.temp_warm :
                                        R.drawable.temp_hot;
    }

    public static String formatTemperature(float temp) {
        // Rounding to one decimal works by scaling, e.g. 21.46 becomes 214.6, rounds to 215 and is
        // divided back to 21.5; Locale.US keeps a dot as separator on any device locale.
        double rounded = kotlin.math.MathKt.roundToInt(temp * 10) / 10.0;
        return String.format(Locale.US, "%.1f", rounded);
    }

    public static PendingIntent createLaunchPendingIntent(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Falls back to an explicit MainActivity intent when the package manager reports no
        // launcher entry.
        if (intent == null) {
            intent = new Intent(context, MainActivity.class);
        }
        // Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls share one PendingIntent,
        // and FLAG_IMMUTABLE keeps the receiver from altering it.
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    public static int countWidgetIds(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Sums the ids over each provider; the result is 0 when no widget is placed.
        int count = 0;
        for(Class<?> cls : widgetProviders) {
            int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, cls));
            count += appWidgetIds.length;
        }
        return count;
    }

    // Keeps the entries from the start of today on if at least three remain, else returns the whole list.
    public static <T extends TimedEntry> List<T> filterTodayEntries(List<T> list) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Local midnight in the default time zone, divided down to seconds, so entry timestamps
        // are compared as epoch seconds.
        long startOfToday = calendar.getTimeInMillis() / 1000L;
        ArrayList<T> todayEntries = new ArrayList<>();

        for(T entry : list) {
            if (entry.timestamp >= startOfToday) {
                todayEntries.add(entry);
            }
        }

        // With 2 of 10 entries from today all 10 are returned; with 3 of 10, only those 3.
        return todayEntries.size() >= 3 ? todayEntries : list;
    }

    public static void enqueueImmediateRefresh(Context context) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(TemperatureFetchWorker.class).build();

        WorkManagerImpl workManager = WorkManagerImpl.getInstance(context);
        // Enqueues the one-shot fetch under its own unique name, separate from the periodic
        // schedule.
        new WorkContinuationImpl(workManager, "temperature_refresh_now", 1, Collections.singletonList(request), 0).enqueue();
    }

    public static void schedulePeriodicRefresh(Context context) {
        PeriodicWorkRequest.Builder builder = new PeriodicWorkRequest.Builder(TemperatureFetchWorker.class);
        // Interval and flex are written straight into the builder's WorkSpec, so they must be set
        // before build() reads it.
        WorkSpec spec = builder.workSpec;
        // Interval and flex both start at 15 minutes; each is clamped to its allowed range.
        long flexMillis = TimeUnit.MINUTES.toMillis(15L);
        String tag = WorkSpec.TAG;
        if (flexMillis < 900000L) {
            Logger.get().warning(tag, "Interval duration lesser than minimum allowed value; Changed to 900000");
        }
        long intervalMillis;
        // With the 15-minute start value (900000 ms) none of the lower-bound warnings fire and the
        // interval stays 900000.
        if (flexMillis < 900000L) {
            intervalMillis = 900000L;
        } else {
            intervalMillis = flexMillis;
        }
        if (flexMillis < 900000L) {
            flexMillis = 900000L;
        }
        if (intervalMillis < 900000L) {
            Logger.get().warning(tag, "Interval duration lesser than minimum allowed value; Changed to 900000");
        }
        spec.intervalDuration = intervalMillis >= 900000L ? intervalMillis : 900000L;
        if (flexMillis < 300000L) {
            Logger.get().warning(tag, "Flex duration lesser than minimum allowed value; Changed to 300000");
        }
        if (flexMillis > spec.intervalDuration) {
            Logger.get().warning(tag, "Flex duration greater than interval duration; Changed to " + intervalMillis);
        }
        long interval = spec.intervalDuration;
        // Flex is clamped into the range 300000 up to the interval; with an interval of 900000
        // this range is never empty.
        if (300000L > interval) {
            String message = "Cannot coerce value to an empty range: maximum " + interval + " is less than minimum 300000.";
            throw new IllegalArgumentException(message);
        }
        if (flexMillis < 300000L) {
            flexMillis = 300000L;
        } else if (flexMillis > interval) {
            flexMillis = interval;
        }
        // Flex ends equal to the 900000 interval, so the run may fall anywhere inside each period.
        spec.flexDuration = flexMillis;

        Collection collection = new LinkedHashSet<>();
        int size = collection.size();
        Set set;
        // The collection above starts empty, so this branch always yields the empty set.
        if (size != 0) {
            if (size != 1) {
                int capacity = kotlin.collections.MapsKt.mapCapacity(collection.size());
                LinkedHashSet linkedSet = new LinkedHashSet<>(capacity);
                set = linkedSet;
                kotlin.collections.CollectionsKt.toCollection(collection, linkedSet);
            } else {
                set = Collections.singleton(collection instanceof List ? ((List) collection).get(0)
                        : collection.iterator().next());
            }
        } else {
            set = kotlin.collections.SetsKt.emptySet();
        }
        spec.constraints = new Constraints(2, false, false, false, false, -1L, -1L, set);
        PeriodicWorkRequest request = builder.build();

        WorkManagerImpl workManager = WorkManagerImpl.getInstance(context);
        // Periodic work gets a different unique name from the immediate refresh, so queueing one
        // does not touch the other.
        new WorkContinuationImpl(workManager, "temperature_refresh", 2, Collections.singletonList(request), 0).enqueue();
    }
}
