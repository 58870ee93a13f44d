/*
 * Robolectric test of the preferences screen. It reads the summaries of the temperature, wind
 * speed and refresh list preferences, changes each value, and expects the summaries, the
 * application's unit getters and the activity result to follow.
 */
package com.fendazo.aemetweather;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.ListPreference;

import com.fendazo.aemetweather.app.AemetApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppPreferenceTest {

    @Test
    public void summariesShowChosenEntriesAndChangesReloadUnits() {
        AppPreference activity = Robolectric.buildActivity(AppPreference.class).setup().get();
        ListPreference temperature = (ListPreference) activity.getPreferenceScreen().findPreference(AppPreference.TEMPERATURE_UNIT);
        ListPreference wind = (ListPreference) activity.getPreferenceScreen().findPreference(AppPreference.WIND_SPEED_UNIT);
        ListPreference refresh = (ListPreference) activity.getPreferenceScreen().findPreference(AppPreference.REFRESH_INTERVAL);
        // Defaults before any change, read from a freshly set-up activity.
        assertEquals("Celsius", temperature.getSummary().toString());
        assertEquals("km/h", wind.getSummary().toString());
        assertEquals("2 horas", refresh.getSummary().toString());

        // Entry values, not labels: per the asserts below, "2" maps to Fahrenheit, "3" to m/s and
        // "30" to "30 minutos".
        temperature.setValue("2");
        wind.setValue("3");
        refresh.setValue("30");

        assertEquals("Fahrenheit", temperature.getSummary().toString());
        assertEquals("m/s", wind.getSummary().toString());
        assertEquals("30 minutos", refresh.getSummary().toString());
        // The new values must reach the application object, not only the summaries.
        AemetApplication app = (AemetApplication) activity.getApplication();
        assertEquals("2", app.getTemperatureUnit());
        assertEquals("3", app.getWindSpeedUnit());
        // The screen must also report RESULT_OK as its result.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }
}
