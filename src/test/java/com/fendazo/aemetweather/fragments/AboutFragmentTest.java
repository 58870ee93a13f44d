/*
 * Opens MainActivity, switches the bottom navigation to About and checks its three rows. It then
 * taps the first two rows and reads the intents they start. Screens.start runs before the activity
 * is built, and Screens.stop after each test.
 */
package com.fendazo.aemetweather.fragments;

import static com.fendazo.aemetweather.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.fendazo.aemetweather.R;
import com.fendazo.aemetweather.Screens;
import com.fendazo.aemetweather.activities.MainActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** About through the main navigation: its rows and what their taps start. */
@RunWith(RobolectricTestRunner.class)
public class AboutFragmentTest {

    @After
    public void tearDown() throws Exception {
        Screens.stop();
    }

    @Test
    public void rowsAndTaps() throws Exception {
        Screens.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_about);
        // Polls until the About list has laid out its three rows; with fewer children, getChildAt
        // below would return null.
        waitFor(() -> activity.findViewById(R.id.recycler_view) instanceof RecyclerView
                && ((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildCount() == 3);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals("Política de privacidad", Screens.text(list.getChildAt(0), R.id.title));
        assertEquals("Contacto", Screens.text(list.getChildAt(1), R.id.title));
        assertEquals("Versión", Screens.text(list.getChildAt(2), R.id.title));
        // The version row's value is the package versionName read from PackageManager, so it
        // follows the build without a literal here.
        assertEquals(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName,
                Screens.text(list.getChildAt(2), R.id.value));

        // false means a plain tap; FavoriteForecastTest passes true for a long press.
        Screens.touch(list, 0, false);
        // getNextStartedActivity removes the intent from the shadow's queue, so the next call
        // reads the intent from the second tap.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://privacy.example/policies/weather/", view.getDataString());
        Screens.touch(list, 1, false);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the mail intent in EXTRA_INTENT; the scheme-specific part of its
        // mailto data is the recipient address.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@mail.example", mail.getData().getSchemeSpecificPart());
    }
}
