/*
 * Walks the weather widget through its life. With no favourites, it offers an add button that
 * opens search for that widget. With two favourites, it shows the first one, switches between them
 * on taps, and opens the shown favourite's detail from the icon. Deleting the widget clears its
 * stored key. The expected text comes from the forecast kept in preferences, formatted with the
 * same helpers.
 */
package com.fendazo.aemetweather.widgets;

import static com.fendazo.aemetweather.Screens.text;
import static com.fendazo.aemetweather.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

import com.fendazo.aemetweather.R;
import com.fendazo.aemetweather.Screens;
import com.fendazo.aemetweather.activities.FavoriteActivity;
import com.fendazo.aemetweather.activities.SearchActivity;
import com.fendazo.aemetweather.data.entities.Forecast;
import com.fendazo.aemetweather.helpers.FormatsHelper;
import com.fendazo.aemetweather.helpers.PreferencesHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Locale;

/** The weather widget without and with favourites, its taps, and its deletion. */
@RunWith(RobolectricTestRunner.class)
public class WeatherWidgetTest {

    @After
    public void tearDown() throws Exception {
        Screens.stop();
    }

    @Test
    public void widget() throws Exception {
        Context context = Screens.start();
        Application app = (Application) context;
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        // Created before any favourite exists: the loading layout gives way to the add button,
        // which the test waits for.
        int empty = widgets.createWidget(WeatherWidget.class, R.layout.widget_loading);
        waitFor(() -> widgets.getViewFor(empty).findViewById(R.id.add) != null);
        widgets.getViewFor(empty).findViewById(R.id.add).performClick();
        Intent search = shadowOf(app).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        // A default of -1 separates a missing extra from a real widget id.
        assertEquals(empty, search.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

        // Favourites are seeded in order, Madrid then Barcelona, and a new widget shows the first.
        Screens.favorites(context, "28079", "08019");
        int widget = widgets.createWidget(WeatherWidget.class, R.layout.widget_loading);
        waitFor(() -> widgets.getViewFor(widget).findViewById(R.id.city) != null);
        assertEquals("Madrid", text(widgets.getViewFor(widget), R.id.city));
        Forecast stored = PreferencesHelper.getForecast(context, "28079");
        // The widget's temperature uses the three-argument formatTemperature, unlike the home
        // card, so the same call is used to build the expected text.
        assertEquals(FormatsHelper.formatTemperature(Locale.getDefault(), stored.currentTemperature, "1"),
                text(widgets.getViewFor(widget), R.id.temp));
        assertEquals(context.getString(FormatsHelper.getStateRes(stored.state)), text(widgets.getViewFor(widget), R.id.state));

        // With two favourites, a tap on either the city or the state lands on the other one, so
        // these taps don't show which direction each goes.
        widgets.getViewFor(widget).findViewById(R.id.city).performClick();
        waitFor(() -> "Barcelona".equals(text(widgets.getViewFor(widget), R.id.city)));
        widgets.getViewFor(widget).findViewById(R.id.state).performClick();
        waitFor(() -> "Madrid".equals(text(widgets.getViewFor(widget), R.id.city)));
        // The icon opens FavoriteActivity keyed by the favourite currently shown, which is Madrid
        // again.
        widgets.getViewFor(widget).findViewById(R.id.icon).performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(FavoriteActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("28079", detail.getStringExtra("FAVORITE_KEY"));

        // The delete broadcast is sent explicitly to WeatherWidget with the widget's id.
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(context, WeatherWidget.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget));
        // Deletion removes the widget's entry, so the key reads null. The empty widget keeps "0",
        // its marker for no favourite.
        waitFor(() -> PreferencesHelper.getFavoriteKey(context, widget) == null);
        assertEquals("0", PreferencesHelper.getFavoriteKey(context, empty));
    }
}
