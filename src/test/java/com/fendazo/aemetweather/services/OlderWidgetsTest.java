/*
 * Tests the time widget and the older weather widget through Robolectric shadows. Creating a
 * widget or sending a broadcast queues a service start. The helpers check that start and run the
 * service by hand, then read the views it drew. The alarm shadow shows the clock tick and the
 * weather refresh intervals. StubServer is started and set to answer normally before each test,
 * and stopped once after the class.
 */
package com.fendazo.aemetweather.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.PowerManager;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.fendazo.aemetweather.ConfigureActivity;
import com.fendazo.aemetweather.R;
import com.fendazo.aemetweather.preferences.WeatherPreference;
import com.fendazo.aemetweather.widgets.TimeWidget;
import com.fendazo.aemetweather.widgets.WeatherWidget;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/** The time widget, its configuration, and the older weather-widget settings. */
@RunWith(RobolectricTestRunner.class)
public class OlderWidgetsTest {

    /**
     * These are reassigned in setUp, so each test gets fresh shadows of the application's
     * services.
     */
    private Application app;
    private ShadowAppWidgetManager widgets;
    private ShadowAlarmManager alarms;

    /**
     * Stops the server once after all tests, while setUp starts it before each one.
     */
    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        StubServer.start();
        // Resets any failing mode so every test starts with normal answers.
        StubServer.setFailing(false);
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        alarms = shadowOf(app.getSystemService(AlarmManager.class));
    }

    private void runTimeWidgetService() {
        // Runs queued main-thread work so the service start from a widget update or broadcast is
        // recorded before it is read.
        ShadowLooper.idleMainLooper();
        // Takes the oldest recorded start and checks that it targets TimeWidgetService. The
        // service is then created with that same intent and given start id 1.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TimeWidgetService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(TimeWidgetService.class, started).create().startCommand(0, 1);
    }

    /**
     * Reads a TextView from the view the widget manager last received for that widget.
     */
    private String text(int widgetId, int viewId) {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    @Test
    public void timeWidgetDrawsClockAndForecastAndTicksWhileTheScreenIsOn() {
        // With no municipality stored for the widget, the drawn city is Madrid.
        int id = widgets.createWidget(TimeWidget.class, R.layout.widget_time);
        runTimeWidgetService();
        assertEquals("Madrid", text(id, R.id.city));
        // The clock text has two digits, a colon, and two digits.
        assertTrue(text(id, R.id.time).matches("\\d\\d:\\d\\d"));
        assertTrue(text(id, R.id.minmax).contains("/"));
        // A sticky restart delivers no intent: nothing to draw, and no crash.
        Robolectric.buildService(TimeWidgetService.class).create().get().onStartCommand(null, 0, 2);

        // A second time widget, on Barcelona (Ada id 6): the taps of each stay its own
        int second = widgets.createWidget(TimeWidget.class, R.layout.widget_time);
        // The widget's municipality is kept as a long under "Municipality" plus the widget id; 6
        // selects Barcelona.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("Municipality" + second, 6L).commit();
        runTimeWidgetService();
        assertEquals("Barcelona", text(second, R.id.city));
        // For each widget, an icon tap must open the forecast with that widget's municipality id
        // (1000 for Madrid, 6 for Barcelona). A time tap must open ConfigureActivity with that
        // widget's own id.
        for (int widget : new int[]{id, second}) {
            widgets.getViewFor(widget).findViewById(R.id.icon).performClick();
            assertEquals(widget == id ? 1000L : 6L, shadowOf(app).getNextStartedActivity().getLongExtra("id", 0));
            widgets.getViewFor(widget).findViewById(R.id.time).performClick();
            Intent configure = shadowOf(app).getNextStartedActivity();
            assertEquals(ConfigureActivity.class.getName(), configure.getComponent().getClassName());
            assertEquals(widget, configure.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        }

        // Unlocking the screen starts the service again, which schedules a repeating alarm every
        // 60000 ms, one minute.
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        runTimeWidgetService();
        assertEquals(60000L, alarms.peekNextScheduledAlarm().interval);

        // With the screen off, the tick broadcast cancels the alarm instead of rescheduling it,
        // leaving none.
        shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
        app.sendBroadcast(new Intent(TimeWidget.TIME_WIDGET_UPDATE_TIME));
        ShadowLooper.idleMainLooper();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void refreshNowSetsTheWeatherAlarmThatRefreshesTheWidget() {
        int id = widgets.createWidget(TimeWidget.class, R.layout.widget_time);
        // Drops the start queued by createWidget, so the next start read is the one caused by the
        // alarm.
        shadowOf(app).clearStartedServices();
        // A forecast cached until far ahead
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putLong("NextUpdate" + id, Long.MAX_VALUE).putString("City" + id, "Antes")
            .putInt("Icon" + id, R.drawable.time_na).commit();

        // The widget id extra tells ConfigureActivity which widget it edits.
        Intent intent = new Intent(app, ConfigureActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        ConfigureActivity configure = Robolectric.buildActivity(ConfigureActivity.class, intent).setup().get();
        Preference now = configure.getPreferenceScreen().findPreference("refreshNow");
        // The click listener is invoked directly; the activity must finish after handling it.
        now.getOnPreferenceClickListener().onPreferenceClick(now);
        assertTrue(configure.isFinishing());

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // 120 * 60000 ms is two hours between weather refreshes.
        assertEquals(120 * 60000L, alarm.interval);
        // getSavedIntent exposes the intent inside the alarm's PendingIntent, which carries the
        // widget id.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(TimeWidget.TIME_WIDGET_UPDATE_WEATHER, fired.getAction());
        assertEquals(id, fired.getIntExtra(TimeWidget.WIDGET_ID, 0));

        // Firing the alarm redraws Madrid, replacing the cached "Antes", even though NextUpdate
        // was set to Long.MAX_VALUE.
        alarms.fireAlarm(alarm);
        runTimeWidgetService();
        assertEquals("Madrid", text(id, R.id.city));
    }

    /**
     * WeatherService is driven by calling onHandleIntent directly, so it runs on the test thread
     * and finishes before the view is read.
     */
    private void runWeatherService() {
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(WeatherService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(WeatherService.class, started).create().get().onHandleIntent(started);
    }

    @Test
    public void weatherPreferenceChoosesAMunicipalityThatWeatherServiceDraws() {
        int id = widgets.createWidget(WeatherWidget.class, R.layout.widget_weather);
        // Discards the start from createWidget so the service read later is the one the settings
        // screen starts.
        shadowOf(app).clearStartedServices();
        Intent intent = new Intent(app, WeatherPreference.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        WeatherPreference settings = Robolectric.buildActivity(WeatherPreference.class, intent).setup().get();

        // Back with no municipality asks first
        settings.onBackPressed();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.dismiss();

        EditTextPreference municipality = (EditTextPreference) settings.getPreferenceScreen().findPreference("municipality");
        // Setting the text runs a search; idling the looper lets the choice dialog appear, and it
        // lists exactly one match.
        municipality.setText("mad");
        ShadowLooper.idleMainLooper();
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(1, choose.getListView().getAdapter().getCount());
        // Choosing the match makes the preference summary the municipality name.
        shadowOf(choose).clickOnItem(0);
        assertEquals("Madrid", municipality.getSummary().toString());

        // Now that a municipality is set, leaving starts WeatherService for the widget.
        settings.onBackPressed();
        runWeatherService();
        assertEquals("Madrid", text(id, R.id.city));
        assertNotNull(widgets.getViewFor(id).findViewById(R.id.uv));

        // A widget with no municipality shows the error layout
        int other = widgets.createWidget(WeatherWidget.class, R.layout.widget_weather);
        shadowOf(app).clearStartedServices();
        // The refresh broadcast names the second widget, which has no municipality stored.
        app.sendBroadcast(new Intent(app, WeatherWidget.class).setAction(WeatherWidget.AEMET_WIDGET_WEATHER_REFRESH)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, other));
        runWeatherService();
        View error = widgets.getViewFor(other);
        // The error layout has the control view and no city view.
        assertNotNull(error.findViewById(R.id.control));
        assertNull(error.findViewById(R.id.city));
    }
}
