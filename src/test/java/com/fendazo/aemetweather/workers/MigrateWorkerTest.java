package com.fendazo.aemetweather.workers;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.fendazo.aemetweather.App;
import com.fendazo.aemetweather.Screens;
import com.fendazo.aemetweather.helpers.PreferencesHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The older `favorites` preference becomes Room favourites when the app starts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MigrateWorkerTest.UpgradedApp.class)
public class MigrateWorkerTest {

    /** The app as it starts after an upgrade: the older version left its favourites in the preference. */
    public static class UpgradedApp extends App {
        static int migrated;

        @Override
        public void onCreate() {
            try {
                Screens.start(this);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            getSharedPreferences(getPackageName() + "_preferences", MODE_PRIVATE).edit()
                    .putString(PreferencesHelper.FAVORITES, "28079,08019").commit();
            super.onCreate();
            // The migration work has ended here, and with it every lookup.
            migrated = Screens.db(this).favoriteDao().getAll().size();
        }
    }

    @After
    public void tearDown() throws Exception {
        Screens.stop();
    }

    @Test
    public void migratesAtStart() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(2, UpgradedApp.migrated);
        assertEquals("Madrid", Screens.db(context).favoriteDao().get("28079").municipality);
        assertEquals("Barcelona", Screens.db(context).favoriteDao().get("08019").municipality);
        assertEquals("", PreferencesHelper.getFavorites(context));
    }
}
