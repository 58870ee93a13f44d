/*
 * Drives the home list of MainActivity over favourites that Screens seeds, checking three card
 * behaviours. A tap opens the daily forecast. A long press, once confirmed, removes the favourite,
 * its stored forecast and any widget binding. A card left showing one favourite must redraw
 * cleanly for another that has no forecast. Screens.start begins each test and Screens.stop runs
 * after it.
 */
package com.fendazo.aemetweather.fragments;

import static com.fendazo.aemetweather.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fendazo.aemetweather.R;
import com.fendazo.aemetweather.Screens;
import com.fendazo.aemetweather.activities.MainActivity;
import com.fendazo.aemetweather.api.MunicipalityApi;
import com.fendazo.aemetweather.data.entities.Favorite;
import com.fendazo.aemetweather.data.enums.ForecastType;
import com.fendazo.aemetweather.helpers.PreferencesHelper;
import com.fendazo.aemetweather.widgets.WeatherWidget;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** Home's cards: each shows its own forecast, a tap opens the forecast tabs, a long press deletes the favourite. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteForecastTest {

    @After
    public void tearDown() throws Exception {
        Screens.stop();
    }

    @Test
    public void tapOpensDailyForecast() throws Exception {
        Context context = Screens.start();
        Screens.favorites(context, "28079");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView home = activity.findViewById(R.id.recycler_view);
        // The list fills asynchronously, so the test waits for the single Madrid card before
        // reading it.
        waitFor(() -> home.getChildCount() == 1);
        assertEquals("Madrid", Screens.text(home.getChildAt(0), R.id.municipality));

        Screens.touch(home, 0, false);
        // The updated label only exists once the forecast screen is showing. After that,
        // recycler_view resolves to the daily list, which is why it is looked up again.
        waitFor(() -> activity.findViewById(R.id.updated) != null);
        RecyclerView daily = activity.findViewById(R.id.recycler_view);
        waitFor(() -> daily.getChildCount() > 1);
        // The first row always shows its day header.
        assertEquals(View.VISIBLE, daily.getChildAt(0).findViewById(R.id.day).getVisibility());
        // Only periods not yet ended are listed: from 18:00 the second row starts tomorrow.
        boolean tomorrow = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) >= 18;
        assertEquals(tomorrow ? View.VISIBLE : View.GONE, daily.getChildAt(1).findViewById(R.id.day).getVisibility());
        assertTrue(Screens.text(activity.getWindow().getDecorView(), R.id.updated).startsWith("Actualizado el "));
    }

    @Test
    public void longPressDeletes() throws Exception {
        Context context = Screens.start();
        Screens.favorites(context, "28079");
        // The widget is created before the activity and bound to the only favourite, 28079.
        // Deleting Madrid can then be checked for unbinding it.
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        int widget = widgets.createWidget(WeatherWidget.class, R.layout.widget_loading);
        waitFor(() -> "28079".equals(PreferencesHelper.getFavoriteKey(context, widget)));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView home = controller.get().findViewById(R.id.recycler_view);
        waitFor(() -> home.getChildCount() == 1);

        // true makes the touch a long press, which opens the delete confirmation.
        Screens.touch(home, 0, true);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // The device is rotated: the framework recreates the dialog, which still deletes Madrid.
        MainActivity activity = controller.recreate().get();
        // After recreation, the latest dialog is a new instance, so the condition reads it again
        // on each poll until it is showing.
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion completes off the test thread, so the favourites table is polled until empty.
        waitFor(() -> Screens.db(context).favoriteDao().getAll().isEmpty());
        // The favourite's cached daily forecast is removed along with it.
        assertNull(Screens.db(context).forecastDao().getFirstForecast("28079", ForecastType.Daily));
        // "0" is the key a widget holds when it has no favourite, and such a widget draws the add
        // button checked next.
        waitFor(() -> "0".equals(PreferencesHelper.getFavoriteKey(context, widget)));
        assertNotNull(widgets.getViewFor(widget).findViewById(R.id.add));
        // With no favourites left, home shows its message view.
        waitFor(() -> activity.findViewById(R.id.message).getVisibility() == View.VISIBLE);
    }

    @Test
    public void cardWithoutForecastShowsNoneOfAnother() throws Exception {
        Context context = Screens.start();
        Screens.favorites(context, "28079");
        // Barcelona is inserted straight into the table without a forecast being stored for it.
        Screens.db(context).favoriteDao().insert(new Favorite(MunicipalityApi.getMunicipality("08019").blockingFirst()));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView home = activity.findViewById(R.id.recycler_view);
        waitFor(() -> home.getChildCount() == 2);
        // Madrid's card, the first, has a temperature, so its view holder holds real values before
        // the delete.
        assertTrue(Screens.text(home.getChildAt(0), R.id.temp).length() > 0);

        // Madrid's card goes on to Barcelona, which has no forecast yet.
        Screens.db(context).favoriteDao().delete(Screens.db(context).favoriteDao().get("28079"));
        // One card remains, and it must now show Barcelona.
        waitFor(() -> home.getChildCount() == 1);
        assertEquals("Barcelona", Screens.text(home.getChildAt(0), R.id.municipality));
        // Empty temperature, state and icon prove Madrid's values were cleared rather than left on
        // the reused card.
        assertEquals("", Screens.text(home.getChildAt(0), R.id.temp));
        assertEquals("", Screens.text(home.getChildAt(0), R.id.state));
        assertNull(((ImageView) home.getChildAt(0).findViewById(R.id.icon)).getDrawable());
    }
}
