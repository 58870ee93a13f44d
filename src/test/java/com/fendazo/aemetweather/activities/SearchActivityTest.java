/*
 * Adds favourites through the search screen, first from the home menu and then for a home-screen
 * widget. The widget starts with key "0", which stays until a search started with its widget id
 * chooses a municipality. In the widget case WorkManager holds the refresh work in a list, so the
 * test can check the widget before and after that work runs. The choose helper types a query,
 * clears it, types it again and taps the single result.
 */
package com.fendazo.aemetweather.activities;

import static com.fendazo.aemetweather.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.work.Configuration;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.fendazo.aemetweather.R;
import com.fendazo.aemetweather.Screens;
import com.fendazo.aemetweather.helpers.PreferencesHelper;
import com.fendazo.aemetweather.widgets.WeatherWidget;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.List;

/** Search, empty search, adding a favourite, and the same from a widget. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @After
    public void tearDown() throws Exception {
        Screens.stop();
    }

    @Test
    public void searchAndAdd() throws Exception {
        Context context = Screens.start();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        int widget = widgets.createWidget(WeatherWidget.class, R.layout.widget_loading);
        // A new widget has favourite key "0" until a municipality is chosen for it.
        waitFor(() -> "0".equals(PreferencesHelper.getFavoriteKey(context, widget)));

        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(home).clickMenuItem(R.id.action_add_municipality);
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), started.getComponent().getClassName());
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, started).setup().get();
        choose(activity, "barc", "Barcelona (Barcelona)");
        assertNotNull(Screens.db(context).favoriteDao().get("08019"));
        // A search started from home carries no widget id, so the widget keeps key "0".
        assertEquals("0", PreferencesHelper.getFavoriteKey(context, widget));

        // From the widget, with the refresh work held back as a background run would be.
        List<Runnable> work = new ArrayList<>();
        // Work is now collected here instead of running, as if it were waiting for a background
        // run.
        WorkManagerTestInitHelper.initializeTestWorkManager(context, new Configuration.Builder().setExecutor(work::add).build());
        Intent intent = new Intent(context, SearchActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widget);
        choose(Robolectric.buildActivity(SearchActivity.class, intent).setup().get(), "mad", "Madrid (Madrid)");
        assertNotNull(Screens.db(context).favoriteDao().get("28079"));
        // The widget shows the city name before any refresh work has run.
        waitFor(() -> widgets.getViewFor(widget).findViewById(R.id.city) != null);
        assertEquals("Madrid", Screens.text(widgets.getViewFor(widget), R.id.city));
        // Choosing for the widget queues exactly one piece of work; running it fills the state and
        // sets the widget's key to 28079.
        assertEquals(1, work.size());
        work.get(0).run();
        waitFor(() -> !Screens.text(widgets.getViewFor(widget), R.id.state).isEmpty());
        assertEquals("28079", PreferencesHelper.getFavoriteKey(context, widget));
        assertEquals("Madrid", Screens.text(widgets.getViewFor(widget), R.id.city));
    }

    /**
     * Typing, clearing and retyping checks that an empty query empties the list and that the same
     * query then shows its single result again. The row text is the name with its province in
     * brackets.
     */
    private static void choose(SearchActivity activity, String text, String shown) throws Exception {
        EditText search = activity.findViewById(R.id.search);
        ListView list = activity.findViewById(R.id.list);
        search.setText(text);
        waitFor(() -> list.getAdapter().getCount() == 1);
        search.setText("");
        waitFor(() -> list.getAdapter().getCount() == 0);
        search.setText(text);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(shown, list.getAdapter().getItem(0));
        shadowOf(list).performItemClick(0);
        // Choosing a row closes the screen, so the wait ends when the activity is finishing.
        waitFor(activity::isFinishing);
    }
}
