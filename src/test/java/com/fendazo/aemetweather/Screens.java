package com.fendazo.aemetweather;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.room.Room;
import org.robolectric.RuntimeEnvironment;
import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.fendazo.aemetweather.api.MunicipalityApi;
import com.fendazo.aemetweather.data.AppDatabase;
import com.fendazo.aemetweather.data.entities.Favorite;
import com.fendazo.aemetweather.services.ForecastService;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Shared set-up of the screen tests: a fresh in-memory Room database behind AppDatabase.getInstance,
 * WorkManager running work at once, the stub server, and touches on views.
 */
public class Screens {

    public static Context start() throws Exception {
        return start(RuntimeEnvironment.getApplication());
    }

    public static Context start(Context context) throws Exception {
        StubServer.start();
        WorkManagerTestInitHelper.initializeTestWorkManager(context,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        Field instance = AppDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, Room.inMemoryDatabaseBuilder(context, AppDatabase.class).allowMainThreadQueries().build());
        return context;
    }

    /** Leaves no database or server behind for the next test in this class loader. */
    public static void stop() throws Exception {
        Field instance = AppDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            ((AppDatabase) instance.get(null)).close();
        }
        instance.set(null, null);
        StubServer.stop();
    }

    /** Saves the municipalities (looked up as the app does) as favourites and fetches their forecasts. */
    public static void favorites(Context context, String... keys) {
        for (String key : keys) {
            db(context).favoriteDao().insert(new Favorite(MunicipalityApi.getMunicipality(key).blockingFirst()));
        }
        ForecastService.updateForecasts(context, true);
    }

    public static AppDatabase db(Context context) {
        return AppDatabase.getInstance(context);
    }

    /** Runs the main looper (and lets other threads work) until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        if (!condition.getAsBoolean()) {
            throw new AssertionError("condition not met");
        }
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A tap, or with longPress a held press, on the row at the position. */
    public static void touch(RecyclerView list, int position, boolean longPress) {
        View row = list.getChildAt(position);
        float x = row.getLeft() + 2, y = row.getTop() + 2;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        if (longPress) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
