package com.fendazo.aemetweather.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fendazo.aemetweather.App;
import com.fendazo.aemetweather.AppPreference;
import com.fendazo.aemetweather.entities.Forecast;
import com.fendazo.aemetweather.entities.Log;
import com.fendazo.aemetweather.entities.Municipality;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The older data layer (Ada database) through DataContext, as the application starts it. */
@RunWith(RobolectricTestRunner.class)
public class DataContextTest {

    private final App app = (App) RuntimeEnvironment.getApplication();

    private static List<String> names(List<Municipality> list) {
        List<String> names = new ArrayList<>();
        for (Municipality municipality : list) names.add(municipality.Name);
        return names;
    }

    /** The first start restores the seed; a start after an upgrade re-applies the favourites kept in preferences. */
    @Test
    public void firstRunSeedsDatabaseAndFavorites() throws Exception {
        DataContext data = app.getDataContext(app);
        data.Provinces.fill();
        assertEquals(3, data.Provinces.size());
        data.Municipalities.fill();
        assertEquals(9, data.Municipalities.size());
        Municipality madrid = data.Municipalities.getElementByID(1000L);
        assertEquals("28079", madrid.Key);
        assertEquals("Madrid", madrid.Province.Name);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
        int versionCode = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        assertEquals(versionCode, sp.getInt(AppPreference.VERSION, 0));

        // An older version's start: favourites (one unknown key, one with a leading zero) are re-applied.
        sp.edit().putString(AppPreference.FAVORITES, "41091,08019,99999,28079").putInt(AppPreference.VERSION, 1).commit();
        data = new DataContext(app);
        assertEquals(List.of("Barcelona", "Madrid", "Sevilla"), names(data.GetFavorites()));
        assertEquals(versionCode, sp.getInt(AppPreference.VERSION, 0));

        // The version is stored: the next start keeps the data as it is.
        Municipality sevilla = data.GetFavorites().get(2);
        sevilla.Favorite = false;
        sevilla.setStatus(2);
        data.Municipalities.save(sevilla);
        assertEquals(List.of("Barcelona", "Madrid"), names(new DataContext(app).GetFavorites()));
    }

    /** Logs, a cached forecast read back with its municipality, and backup/restore of the database file. */
    @Test
    public void logsForecastsAndBackupRoundTrip() throws Exception {
        DataContext data = app.getDataContext(app);
        Municipality getafe = data.Municipalities.search(false, "Key = ?", new String[] { "28065" }, null, null, null, null, null).get(0);
        Forecast forecast = new Forecast();
        forecast.Municipality = getafe;
        forecast.Stream = "<root/>";
        data.SaveForecast(forecast);

        // Within the refresh interval the stored forecast comes back without a download.
        Forecast cached = data.GetForecast(getafe);
        assertNotSame(forecast, cached);
        assertEquals("Getafe", cached.Municipality.Name);
        assertEquals("Madrid", cached.Municipality.Province.Name);
        assertEquals(forecast.LastUpdate, cached.LastUpdate);
        assertEquals("<root/>", cached.Stream);

        assertTrue(data.CreateBackup());
        data.SaveLog("after backup");
        data.Logs.fill();
        assertEquals(2, data.Logs.size());
        assertTrue(data.RestoreBackup());
        data.Logs.fill();
        List<String> messages = new ArrayList<>();
        for (Log log : data.Logs) {
            assertNotNull(log.Created);
            messages.add(log.Message);
        }
        assertEquals(List.of("Forecast refreshed: Getafe"), messages);
        assertEquals(1, data.Forecasts.search(false, null, null, null, null, null, null, null).size());
    }
}
