package com.fendazo.aemetweather.workers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import androidx.test.core.app.ApplicationProvider;
import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.fendazo.aemetweather.data.AppDatabase;
import com.fendazo.aemetweather.data.entities.Favorite;
import com.fendazo.aemetweather.helpers.PreferencesHelper;
import com.fendazo.aemetweather.helpers.WorkersHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import stubserver.StubServer;

/**
 * Job 3: Home's refresh request (RefreshWorker → ForecastService) fills Room and the preferences
 * from the stub server. Room refuses the main thread, so database work runs on a worker thread as
 * in the app.
 */
@RunWith(RobolectricTestRunner.class)
public class RefreshForecastsTest {

    private final ExecutorService background = Executors.newSingleThreadExecutor();
    private Context context;
    private AppDatabase database;

    @Before
    public void setUp() throws Exception {
        context = ApplicationProvider.getApplicationContext();
        WorkManagerTestInitHelper.initializeTestWorkManager(context,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        resetDatabase();
        database = AppDatabase.getInstance(context);
        StubServer.start();
        addFavorite("28079");
    }

    @After
    public void tearDown() throws Exception {
        StubServer.setFailing(false);
        StubServer.stop();
        resetDatabase();
        background.shutdown();
    }

    @Test
    public void refreshStoresTheForecastsFromTodayOn() throws Exception {
        refresh();

        // 7 periods on days 0-1 keep the 4 quarters, 3 on days 2-3 keep the 2 halves, 1 on days 4-6.
        int[][] expected = {{0, 0, 6}, {0, 6, 12}, {0, 12, 18}, {0, 18, 24}, {1, 0, 6}, {1, 6, 12}, {1, 12, 18},
                {1, 18, 24}, {2, 0, 12}, {2, 12, 24}, {3, 0, 12}, {3, 12, 24}, {4, 0, 24}, {5, 0, 24}, {6, 0, 24}};
        String[] periods = {"Time0006", "Time0612", "Time1218", "Time1824", "Time0006", "Time0612", "Time1218",
                "Time1824", "Time0012", "Time1224", "Time0012", "Time1224", "Time0024", "Time0024", "Time0024"};
        List<Object[]> rows = rows("28079");
        assertEquals(expected.length, rows.size());
        for (int index = 0; index < expected.length; index++) {
            Object[] row = rows.get(index);
            assertEquals(periods[index], row[0]);
            assertEquals(at(expected[index][0], expected[index][1]), row[1]);
            assertEquals(at(expected[index][0], expected[index][2]), row[2]);
            // Only quarters carry the current temperature; only the first row is marked first.
            assertEquals(index < 8, row[3] != null);
            assertEquals(index == 0 ? 1L : 0L, row[4]);
        }
        assertNotNull(call(() -> database.favoriteDao().get("28079")).dailyForecastDate);
        assertEquals("Madrid", PreferencesHelper.getFavorite(context, "28079").municipality);
        assertTrue(PreferencesHelper.getForecast(context, "28079").toDate.after(new Date()));
    }

    @Test
    public void unknownCodeOrFailingServerKeepsTheOldData() throws Exception {
        addFavorite("99999");
        refresh();
        assertEquals(15, rows("28079").size());
        assertEquals(0, rows("99999").size());
        assertNull(call(() -> database.favoriteDao().get("99999")).dailyForecastDate);
        assertNull(PreferencesHelper.getFavorite(context, "99999"));

        Date marker = call(() -> database.favoriteDao().get("28079")).dailyForecastDate;
        StubServer.setFailing(true);
        refresh();
        assertEquals(15, rows("28079").size());
        assertEquals(marker, call(() -> database.favoriteDao().get("28079")).dailyForecastDate);
    }

    private void refresh() throws Exception {
        call(() -> WorkersHelper.refreshForecasts(WorkManager.getInstance(context)));
    }

    private void addFavorite(String key) throws Exception {
        Favorite favorite = new Favorite();
        favorite.key = key;
        favorite.municipality = "Madrid";
        favorite.province = "Madrid";
        call(() -> {
            database.favoriteDao().insert(favorite);
            return null;
        });
    }

    /**
     * period, sinceDate, toDate, currentTemperature, first of each stored forecast in insertion order.
     */
    private List<Object[]> rows(String key) throws Exception {
        return call(() -> {
            List<Object[]> rows = new ArrayList<>();
            try (Cursor cursor = database.query("SELECT period, sinceDate, toDate, currentTemperature, first"
                    + " FROM forecasts WHERE favoriteKey = ? ORDER BY id", new Object[]{key})) {
                while (cursor.moveToNext()) {
                    rows.add(new Object[]{cursor.getString(0), cursor.getLong(1), cursor.getLong(2),
                            cursor.isNull(3) ? null : cursor.getInt(3), cursor.getLong(4)});
                }
            }
            return rows;
        });
    }

    private static long at(int days, int hours) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DATE, days);
        calendar.add(Calendar.HOUR, hours);
        return calendar.getTimeInMillis();
    }

    private <T> T call(Callable<T> callable) throws Exception {
        return background.submit(callable).get();
    }

    private static void resetDatabase() throws Exception {
        Field field = AppDatabase.class.getDeclaredField("instance");
        field.setAccessible(true);
        AppDatabase instance = (AppDatabase) field.get(null);
        if (instance != null) {
            instance.close();
        }
        field.set(null, null);
    }
}
