/*
 * Tests the older Madrid-based screens against the stub server: the forecast screen, the province
 * and municipality browsing screens, and the older search screen. Each test gets the application
 * and a running, non-failing stub server from setUp, and AsyncTasks run on the calling thread.
 * Activities are built with their intents, and the main looper is idled so posted results reach
 * the views. The tests then read the visible panels, list adapters and activity results. The
 * server can be switched to failing and the connectivity and location shadows changed to drive the
 * error panels.
 */
package com.fendazo.aemetweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fendazo.aemetweather.app.AemetApplication;
import com.fendazo.aemetweather.entities.Municipality;
import com.fendazo.aemetweather.entities.Province;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.StubServer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** The older forecast, browsing and search screens, started by their intents. */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {

    /**
     * Set anew in each setUp, so every test works on the current Robolectric application.
     */
    private Application app;

    /**
     * Runs once after every test in the class, while setUp starts the server before each test.
     */
    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StubServer.start();
        // Some tests switch the server to failing, so each test resets it here.
        StubServer.setFailing(false);
        // The screens' AsyncTasks run at once on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Builds the forecast screen for the municipality id in the extra, runs it to resumed with
     * setup, then idles the main looper so work posted during start-up has reached the views.
     */
    private WeatherActivity weather(long id) {
        Intent intent = new Intent(app, WeatherActivity.class).putExtra("id", id);
        WeatherActivity activity = Robolectric.buildActivity(WeatherActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * True only when the view with that id is VISIBLE, not INVISIBLE or GONE.
     */
    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void weatherShowsDaysAndPeriodsAndTheStarMarksAFavorite() throws Exception {
        // Id 1000 is Madrid, as the subtitle check below shows.
        WeatherActivity activity = weather(1000L);

        LinearLayout forecasts = (LinearLayout) activity.findViewById(R.id.forecasts);
        TextView firstDay = forecasts.getChildAt(0).findViewById(R.id.day);
        // The first row is today's day header, formatted with the same "EEEE dd MMM" pattern in
        // the default locale.
        assertEquals(new SimpleDateFormat("EEEE dd MMM").format(new Date()), firstDay.getText().toString());
        // Period rows follow the day row
        assertTrue(forecasts.getChildAt(1).findViewById(R.id.state) != null);
        // Day rows and their period rows together give more than 14 children.
        assertTrue(forecasts.getChildCount() > 14);
        assertTrue(shown(activity, R.id.update_time));
        assertEquals("Madrid", activity.getSupportActionBar().getSubtitle());

        // Menu item 1 marks the municipality as a favourite and sets RESULT_OK for the caller.
        shadowOf(activity).clickMenuItem(1);
        // Read from the app's data context rather than the screen, so the flag is the stored one.
        Municipality madrid = ((AemetApplication) app).getDataContext(app).Municipalities.getElementByID(1000L);
        assertTrue(madrid.Favorite);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // Within the refresh interval the stored forecast is reused; a refresh that fails keeps it, marked old
        StubServer.setFailing(true);
        // With unit "4" the loop below expects wind speeds ending in " ft/s".
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(AppPreference.WIND_SPEED_UNIT, "4").commit();
        WeatherActivity cached = weather(1000L);
        assertTrue(shown(cached, R.id.update_time));
        // The same periods in ft/s, converted as the program's FormatsHelper does
        LinearLayout rows = (LinearLayout) cached.findViewById(R.id.forecasts);
        // Compares row by row with the first screen's km/h rows at the same index, and skips rows
        // without a wind view. Example: "20 km/h" gives 20 * 1000 / 1097 = 18 with integer
        // division, so "18 ft/s" is expected.
        for (int i = 0; i < forecasts.getChildCount(); i++) {
            TextView kmh = forecasts.getChildAt(i).findViewById(R.id.wind);
            if (kmh != null) {
                int speed = Integer.parseInt(kmh.getText().toString().replace(" km/h", ""));
                assertEquals(speed * 1000 / 1097 + " ft/s", ((TextView) rows.getChildAt(i).findViewById(R.id.wind)).getText().toString());
            }
        }
        // Menu item 2 asks for a refresh; the server is failing, so the error line shows and the
        // stored rows stay.
        shadowOf(cached).clickMenuItem(2);
        ShadowLooper.idleMainLooper();
        assertTrue(shown(cached, R.id.update_error));
        assertTrue(((LinearLayout) cached.findViewById(R.id.forecasts)).getChildCount() > 14);
    }

    @Test
    public void weatherShowsConnectivityAndNetworkPanelsAndRetries() {
        // The active network is kept so it can be put back after the offline case.
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network is how the screen sees no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        WeatherActivity offline = weather(1000L);
        assertTrue(shown(offline, R.id.error_connectivity));
        // Offline, nothing is fetched, so no forecast rows are built.
        assertEquals(0, ((LinearLayout) offline.findViewById(R.id.forecasts)).getChildCount());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        StubServer.setFailing(true);
        WeatherActivity failing = weather(1000L);
        assertTrue(shown(failing, R.id.error_network));

        StubServer.setFailing(false);
        // The retry handler is called directly; it does not use its view argument here, and the
        // server now answers.
        failing.btnRetry(null);
        ShadowLooper.idleMainLooper();
        assertTrue(shown(failing, R.id.scroll));
        assertTrue(((LinearLayout) failing.findViewById(R.id.forecasts)).getChildCount() > 0);
    }

    @Test
    public void weatherWithoutIdLocatesTheNearestMunicipalityOrAsksForLocation() {
        LocationManager locations = app.getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        WeatherActivity located = weather(0L);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(40.42);
        here.setLongitude(-3.70);
        // A fix near 40.42, -3.70 must resolve to Madrid, as the subtitle assertion shows.
        shadowOf(locations).simulateLocation(here);
        ShadowLooper.idleMainLooper();
        assertEquals("Madrid", located.getSupportActionBar().getSubtitle());
        assertTrue(((LinearLayout) located.findViewById(R.id.forecasts)).getChildCount() > 0);

        // Left before the first fix: the screen stops its location updates.
        Robolectric.buildActivity(WeatherActivity.class, new Intent(app, WeatherActivity.class).putExtra("id", 0L)).setup().destroy();
        // An empty request list shows the screen removed its listener on destroy.
        assertTrue(shadowOf(locations).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());

        // With the provider disabled, the screen shows the location error panel instead of waiting
        // for a fix.
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        WeatherActivity noProvider = weather(0L);
        assertTrue(shown(noProvider, R.id.error_location));
    }

    /**
     * Reads every adapter item as a Province or else a Municipality; any other item type would
     * throw ClassCastException on the cast.
     */
    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            names.add(item instanceof Province ? ((Province) item).Name : ((Municipality) item).Name);
        }
        return names;
    }

    @Test
    public void provincesLeadToMunicipalitiesAndWeatherAndPassAFavoriteBack() {
        ProvincesActivity provinces = Robolectric.buildActivity(ProvincesActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) provinces.findViewById(R.id.list);
        assertTrue(names(list).containsAll(Arrays.asList("Madrid", "Barcelona", "Sevilla")));

        // Clicks Madrid by its position in the list, then takes the intent the screen started for
        // a result.
        shadowOf(list).performItemClick(names(list).indexOf("Madrid"));
        Intent toMunicipalities = shadowOf(provinces).getNextStartedActivityForResult().intent;
        MunicipalitiesActivity municipalities =
            Robolectric.buildActivity(MunicipalitiesActivity.class, toMunicipalities).setup().get();
        ShadowLooper.idleMainLooper();
        list = (ListView) municipalities.findViewById(R.id.list);
        // The stub data gives exactly these five municipalities, in this order.
        assertEquals(Arrays.asList("Alcobendas", "Getafe", "Leganés", "Madrid", "Móstoles"), names(list));

        // Position 3 is Madrid in the list above, so the weather intent carries id 1000.
        shadowOf(list).performItemClick(3);
        Intent toWeather = shadowOf(municipalities).getNextStartedActivityForResult().intent;
        assertEquals(WeatherActivity.class.getName(), toWeather.getComponent().getClassName());
        assertEquals(1000L, toWeather.getLongExtra("id", 0));

        // Results are passed back one screen at a time: the municipalities screen gets OK from the
        // weather screen and sets its own OK, and the provinces screen then does the same.
        shadowOf(municipalities).receiveResult(toWeather, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(municipalities).getResultCode());
        shadowOf(provinces).receiveResult(toMunicipalities, Activity.RESULT_OK, null);
        assertEquals(Activity.RESULT_OK, shadowOf(provinces).getResultCode());
    }

    /**
     * Depth-first search returning the first EditText found, or null when the tree has none.
     */
    private static EditText findField(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findField(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void olderSearchListsMunicipalitiesContainingTheText() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        EditText field = findField(search.getWindow().getDecorView());
        field.setText("mad");
        // The search editor action starts the query; with "mad" only Madrid matches in the stub
        // data.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ShadowLooper.idleMainLooper();

        ListView list = (ListView) search.findViewById(R.id.list);
        assertEquals(Arrays.asList("Madrid"), names(list));
        shadowOf(list).performItemClick(0);
        // The result row leads to the weather screen with Madrid's id.
        assertEquals(1000L, shadowOf(search).getNextStartedActivityForResult().intent.getLongExtra("id", 0));
    }
}
