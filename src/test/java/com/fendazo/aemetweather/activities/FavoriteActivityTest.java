/*
 * Opens the widget's detail screen for a favourite that has stored forecasts and checks its title
 * and its single daily tab. It then deletes the favourite directly in the database and expects the
 * open list to empty without any action on the screen. Screens sets up the in-memory database and
 * the server, and clears them after each test.
 */
package com.fendazo.aemetweather.activities;

import static com.fendazo.aemetweather.Screens.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.fendazo.aemetweather.R;
import com.fendazo.aemetweather.Screens;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The widget's detail screen shows the forecast tabs of FAVORITE_KEY, titled FAVORITE_NAME. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteActivityTest {

    @After
    public void tearDown() throws Exception {
        // Clears the database instance and stops the server so the next test starts empty.
        Screens.stop();
    }

    @Test
    public void showsTabs() throws Exception {
        Context context = Screens.start();
        // Stores Barcelona as a favourite and fetches its forecasts, so the tab has rows to show.
        Screens.favorites(context, "08019");
        Intent intent = new Intent(context, FavoriteActivity.class)
                .putExtra("FAVORITE_KEY", "08019").putExtra("FAVORITE_NAME", "Barcelona");
        FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class, intent).setup().get();
        assertEquals("Barcelona", activity.getTitle().toString());
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(1, tabs.getTabCount());
        // Only the daily tab is shown for this favourite.
        assertEquals("Diaria", tabs.getTabAt(0).getText().toString());
        // The page's list is created asynchronously, so the wait checks that the view exists
        // before counting its rows.
        waitFor(() -> activity.findViewById(R.id.recycler_view) != null
                && ((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildCount() > 0);

        // The favourite is deleted elsewhere while its tabs are open.
        Screens.db(context).favoriteDao().delete(Screens.db(context).favoriteDao().get("08019"));
        // The rows go with no action on the screen, so the list follows the database change.
        waitFor(() -> ((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildCount() == 0);
    }
}
