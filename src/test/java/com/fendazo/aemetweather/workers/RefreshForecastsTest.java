/*
 * Checks under Robolectric that a forecast refresh stores what the stub server sends into Room and
 * the preferences. The first test fires it the way the home screen's pull-to-refresh does. The
 * second test calls WorkersHelper.refreshForecasts directly, with an unknown key, a failing server
 * and then an unreachable address. setUp gives each test a context and database from Screens plus
 * one favourite, 28079. rows() reads the forecasts table directly, and at() builds the expected
 * millisecond bounds from local midnight.
 */
package com.fendazo.aemetweather.workers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.work.WorkManager;

import com.fendazo.aemetweather.R;

import com.fendazo.aemetweather.Screens;
import com.fendazo.aemetweather.activities.MainActivity;
import com.fendazo.aemetweather.data.AppDatabase;
import com.fendazo.aemetweather.data.entities.Favorite;
import com.fendazo.aemetweather.helpers.PreferencesHelper;
import com.fendazo.aemetweather.helpers.WorkersHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import stubserver.StubServer;

/**
 * Home's refresh request (RefreshWorker → ForecastService) fills Room and the preferences
 * from the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class RefreshForecastsTest {

    private Context context;
    private AppDatabase database;

    @Before
    public void setUp() throws Exception {
        context = Screens.start();
        database = Screens.db(context);
        // Each test starts with this favourite stored but no forecasts, so any rows for 28079 come
        // from a refresh inside the test.
        addFavorite("28079");
    }

    @After
    public void tearDown() {
        // Undoes the setFailing(true) made in the second test.
        StubServer.setFailing(false);
        StubServer.start();
    }

    @Test
    public void pullToRefreshOnHomeStoresTheForecastsFromTodayOn() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh);
        RecyclerView home = activity.findViewById(R.id.recycler_view);
        // The list shows the one favourite; an empty state text means no forecast has been stored
        // for it yet.
        Screens.waitFor(() -> home.getChildCount() == 1);
        assertEquals("", Screens.text(home.getChildAt(0), R.id.state));
        // The widget has no getter for its listener, so it is read through reflection from the
        // private field.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // Turning the spinner on first, as a real pull does, makes the later !isRefreshing() check
        // prove the activity turned it off.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        Screens.waitFor(() -> !swipe.isRefreshing() && Screens.text(home.getChildAt(0), R.id.state).length() > 0);

        // 7 periods on days 0-1 keep the 4 quarters, 3 on days 2-3 keep the 2 halves, 1 on days 4-6.
        int[][] expected = {{0, 0, 6}, {0, 6, 12}, {0, 12, 18}, {0, 18, 24}, {1, 0, 6}, {1, 6, 12}, {1, 12, 18},
                {1, 18, 24}, {2, 0, 12}, {2, 12, 24}, {3, 0, 12}, {3, 12, 24}, {4, 0, 24}, {5, 0, 24}, {6, 0, 24}};
        String[] periods = {"Time0006", "Time0612", "Time1218", "Time1824", "Time0006", "Time0612", "Time1218",
                "Time1824", "Time0012", "Time1224", "Time0012", "Time1224", "Time0024", "Time0024", "Time0024"};
        // ORDER BY id gives insertion order, so index 0 is the first period stored.
        List<Object[]> rows = rows("28079");
        // 15 rows is 4 + 4 + 2 + 2 + 1 + 1 + 1.
        assertEquals(expected.length, rows.size());
        for (int index = 0; index < expected.length; index++) {
            Object[] row = rows.get(index);
            assertEquals(periods[index], row[0]);
            // For example, index 8 is {2, 0, 12}: sinceDate is midnight two days after today and
            // toDate, from at(2, 12), is noon of that day.
            assertEquals(at(expected[index][0], expected[index][1]), row[1]);
            assertEquals(at(expected[index][0], expected[index][2]), row[2]);
            // Only quarters carry the current temperature; only the first row is marked first.
            assertEquals(index < 8, row[3] != null);
            // rows() reads the flag with getLong, so the expected value must be a long literal; an
            // int would box to Integer and never equal the Long.
            assertEquals(index == 0 ? 1L : 0L, row[4]);
        }
        assertNotNull(database.favoriteDao().get("28079").dailyForecastDate);
        assertEquals("Madrid", PreferencesHelper.getFavorite(context, "28079").municipality);
        // A toDate after now shows that the forecast stored in the preferences is still current.
        assertTrue(PreferencesHelper.getForecast(context, "28079").toDate.after(new Date()));
    }

    @Test
    public void unknownCodeFailingOrMissingServerKeepsTheOldData() {
        addFavorite("99999");
        refresh();
        // This first refresh also fills 28079, with the same 15-row layout as in the first test.
        assertEquals(15, rows("28079").size());
        assertEquals(0, rows("99999").size());
        assertNull(database.favoriteDao().get("99999").dailyForecastDate);
        assertNull(PreferencesHelper.getFavorite(context, "99999"));

        // Saved so that the failing refresh can be shown to leave the favourite's date untouched.
        Date marker = database.favoriteDao().get("28079").dailyForecastDate;
        StubServer.setFailing(true);
        refresh();
        assertEquals(15, rows("28079").size());
        assertEquals(marker, database.favoriteDao().get("28079").dailyForecastDate);

        // No server at all: the IOException is shown as a toast and the data stays.
        System.setProperty("aemet.server", "http://127.0.0.1:1");
        refresh();
        // Runs what is queued on the main looper, so a toast posted there exists before it is
        // checked.
        ShadowLooper.idleMainLooper();
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertEquals(15, rows("28079").size());
    }

    /**
     * The callers read Room right after this returns, so they rely on the work having run by then.
     */
    private void refresh() {
        WorkersHelper.refreshForecasts(WorkManager.getInstance(context));
    }

    private void addFavorite(String key) {
        Favorite favorite = new Favorite();
        favorite.key = key;
        // Every favourite added here gets the municipality Madrid, including 99999.
        favorite.municipality = "Madrid";
        favorite.province = "Madrid";
        database.favoriteDao().insert(favorite);
    }

    /**
     * period, sinceDate, toDate, currentTemperature, first of each stored forecast in insertion order.
     */
    private List<Object[]> rows(String key) {
        List<Object[]> rows = new ArrayList<>();
        try (Cursor cursor = database.query("SELECT period, sinceDate, toDate, currentTemperature, first"
                + " FROM forecasts WHERE favoriteKey = ? ORDER BY id", new Object[]{key})) {
            while (cursor.moveToNext()) {
                rows.add(new Object[]{cursor.getString(0), cursor.getLong(1), cursor.getLong(2),
                        cursor.isNull(3) ? null : cursor.getInt(3), cursor.getLong(4)});
            }
        }
        return rows;
    }

    /**
     * Returns local midnight today, moved by the given days and then hours; at(1, 18) is tomorrow
     * at 18:00, and at(6, 24) is the midnight that ends the seventh day.
     */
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
}
