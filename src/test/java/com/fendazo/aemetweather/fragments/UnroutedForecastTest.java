/*
 * Adds forecast fragments straight into a running FavoriteActivity and checks that each renders. A
 * current-forecast fragment for Madrid shows values, an hourly fragment with no arguments creates
 * its view, and a current-forecast fragment for Barcelona, with no stored daily forecast, shows an
 * empty temperature. The expected strings are built from Madrid's first stored daily forecast with
 * the same FormatsHelper calls.
 */
package com.fendazo.aemetweather.fragments;

import static com.fendazo.aemetweather.Screens.text;
import static com.fendazo.aemetweather.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.fendazo.aemetweather.R;
import com.fendazo.aemetweather.Screens;
import com.fendazo.aemetweather.activities.FavoriteActivity;
import com.fendazo.aemetweather.data.entities.Forecast;
import com.fendazo.aemetweather.data.enums.ForecastType;
import com.fendazo.aemetweather.fragments.forecast.current.CurrentForecastFragment;
import com.fendazo.aemetweather.fragments.forecast.hourly.HourlyForecastFragment;
import com.fendazo.aemetweather.helpers.FormatsHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

/** The forecast screens with no route show when hosted. */
@RunWith(RobolectricTestRunner.class)
public class UnroutedForecastTest {

    @After
    public void tearDown() throws Exception {
        Screens.stop();
    }

    @Test
    public void currentAndHourly() throws Exception {
        Context context = Screens.start();
        Screens.favorites(context, "28079");
        // setup() runs the activity through its full lifecycle, so it can host fragments once
        // built.
        Intent intent = new Intent(context, FavoriteActivity.class).putExtra("FAVORITE_KEY", "28079");
        FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class, intent).setup().get();
        Fragment current = new CurrentForecastFragment();
        Bundle arguments = new Bundle();
        // MUNICIPALITY_ID picks the municipality whose forecast the fragment shows.
        arguments.putString("MUNICIPALITY_ID", "28079");
        current.setArguments(arguments);
        // The hourly fragment gets no arguments; only that it creates a view is checked.
        Fragment hourly = new HourlyForecastFragment();
        // Barcelona has no daily forecast stored yet.
        Fragment none = new CurrentForecastFragment();
        // setArguments must come first, otherwise getArguments on the next line would return null.
        none.setArguments(new Bundle());
        none.getArguments().putString("MUNICIPALITY_ID", "08019");
        // commitNow attaches all three fragments before it returns, so requireView below does not
        // throw.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, current)
                .add(android.R.id.content, hourly).add(android.R.id.content, none).commitNow();

        View view = current.requireView();
        // The temperature is filled asynchronously, so the test waits for non-empty text.
        waitFor(() -> text(view, R.id.temp).length() > 0);
        Forecast first = Screens.db(context).forecastDao().getFirstForecast("28079", ForecastType.Daily);
        // The default locale is passed to match the formatting of the running screen.
        assertEquals(FormatsHelper.formatTemperature(Locale.getDefault(), first.currentTemperature), text(view, R.id.temp));
        assertEquals(context.getString(FormatsHelper.getStateRes(first.state)), text(view, R.id.weather));
        assertNotNull(hourly.getView());
        // Barcelona has no stored forecast, so the fragment leaves the temperature empty.
        assertEquals("", text(none.requireView(), R.id.temp));
    }
}
