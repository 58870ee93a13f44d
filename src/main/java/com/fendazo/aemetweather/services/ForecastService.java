/*
 * Refreshes the stored daily forecasts of every saved favorite from the remote API. updateFavorite
 * fetches only when ignoreMarkers is set or the favorite reports that a refresh is due. On a
 * successful response it replaces that favorite's forecast rows, updates its marker, and writes
 * the favorite and its first unfinished forecast to preferences. Conversion turns each API day
 * into one, two or four period rows, chosen by how many weather states the day lists. The day's
 * date plus fixed hour offsets gives each row's start and end. The database and network calls run
 * synchronously, so the caller's thread is blocked until all favorites are done.
 */
package com.fendazo.aemetweather.services;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.fendazo.aemetweather.api.ApiRequests;
import com.fendazo.aemetweather.api.entities.DailyForecast;
import com.fendazo.aemetweather.data.AppDatabase;
import com.fendazo.aemetweather.data.entities.Favorite;
import com.fendazo.aemetweather.data.entities.Forecast;
import com.fendazo.aemetweather.data.enums.ForecastType;
import com.fendazo.aemetweather.data.enums.TimePeriod;
import com.fendazo.aemetweather.data.enums.WeatherState;
import com.fendazo.aemetweather.data.enums.WindDirection;
import com.fendazo.aemetweather.helpers.EventsHelper;
import com.fendazo.aemetweather.helpers.PreferencesHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit2.Response;

public class ForecastService {

    public static void updateForecasts(Context context, boolean ignoreMarkers) {
        // Get App database.
        AppDatabase appDatabase = AppDatabase.getInstance(context);
        // Get all saved favorites.
        for (Favorite favorite : appDatabase.favoriteDao().getAll()) {
            // An IOException for one favorite is caught inside updateFavorite, so the loop goes on
            // to the remaining favorites.
            updateFavorite(context, appDatabase, favorite, ignoreMarkers);
        }
    }

    private static void updateFavorite(Context context, AppDatabase appDatabase, Favorite favorite, boolean ignoreMarkers) {
        // Only IOException is caught here; any other exception thrown during conversion or
        // database work leaves updateForecasts.
        try {
            // Check if must refresh data from API.
            if (ignoreMarkers || favorite.mustRefreshDailyForecast()) {
                // Refresh daily weather events
                EventsHelper.refreshWeather(context, favorite.key, favorite.municipality, favorite.province, ignoreMarkers);
                // Get daily forecast from API.
                Response<DailyForecast> response = ApiRequests.getInstance().getDailyForecastCall(favorite.key).execute();
                // Check if call is successful.
                if (response.isSuccessful()) {
                    // Get daily forecast data from API response.
                    DailyForecast dailyForecast = response.body();
                    // Delete current forecasts from App database.
                    appDatabase.forecastDao().deleteForecats(favorite.key);
                    // Convert daily forecast data to App entities.
                    List<Forecast> forecasts = convertDailyForecast(context, favorite.key, dailyForecast);
                    // Insert forecasts into App database.
                    for (Forecast forecast : forecasts) {
                        // The favorite's old rows were deleted just above. After this loop, the
                        // table holds only this response's forecasts for the key. An unsuccessful
                        // response deletes nothing.
                        appDatabase.forecastDao().insert(forecast);
                    }
                    // Update favorite marker.
                    favorite.updateDailyForecast();
                    // The marker is saved only after a successful response. A failed call leaves
                    // the favorite unchanged, so the refresh check sees the same marker next time.
                    appDatabase.favoriteDao().update(favorite);
                    // Update forecasts on preferences.
                    updatePreferences(context, favorite, forecasts);
                }
            }
        } catch (IOException e) {
            // The caller's thread may have no Looper (a worker's): the toast is shown on the main one.
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show());
            e.printStackTrace();
        }
    }

    /**
     * Writes the favorite, then at most one forecast: the first row in list order whose end is
     * later than now. Rows run day by day and period by period, so this is the earliest period
     * that has not ended. For example, at 14:00 with the day split into 00-12 and 12-24, the first
     * row ends at 12:00 and is skipped, and the second, ending at 24:00, is stored. If every row
     * has ended, no forecast is written.
     */
    private static void updatePreferences(Context context, Favorite favorite, List<Forecast> forecasts) {
        Date now = new Date();
        PreferencesHelper.putFavorite(context, favorite);

        for (Forecast item : forecasts) {
            if (item.toDate.after(now)) {
                PreferencesHelper.putForecast(context, item);
                break;
            }
        }
    }

    /**
     * The number of states in a day decides which entries are used. One state uses index 0, the
     * whole day. Three states use 1 and 2, skipping 0. Seven states use 3 to 6, skipping 0 to 2. A
     * day with any other count adds no rows.
     */
    private static List<Forecast> convertDailyForecast(Context context, String favoriteKey, DailyForecast dailyForecast) {
        List<Forecast> result = new ArrayList<>();
        for (DailyForecast.Day day : dailyForecast.days) {
            int stateSize = day.states.size();
            if (stateSize == 1) {
                result.add(convertDailyForecast(context, favoriteKey, day, 0));
            } else if (stateSize == 3) {
                result.add(convertDailyForecast(context, favoriteKey, day, 1));
                result.add(convertDailyForecast(context, favoriteKey, day, 2));
            } else if (stateSize == 7) {
                result.add(convertDailyForecast(context, favoriteKey, day, 3));
                result.add(convertDailyForecast(context, favoriteKey, day, 4));
                result.add(convertDailyForecast(context, favoriteKey, day, 5));
                result.add(convertDailyForecast(context, favoriteKey, day, 6));
            }
        }
        // Only the first row of the whole response, not the first row of each day, gets first set
        // to true; every other row keeps the false set during conversion.
        if (result.size() > 0) {
            result.get(0).first = true;
        }
        return result;
    }

    /**
     * The snow, precipitation and wind lists are read at the same index as the state list, so each
     * must have at least index + 1 entries.
     */
    private static Forecast convertDailyForecast(Context context, String favoriteKey, DailyForecast.Day day, int index) {
        DailyForecast.State state = day.states.get(index);
        DailyForecast.Snow snow = day.snows.get(index);
        DailyForecast.Precipitation rainfall = day.precipitations.get(index);
        DailyForecast.Wind wind = day.winds.get(index);
        Forecast forecast = new Forecast();
        forecast.favoriteKey = favoriteKey;
        forecast.sinceDate = adjustSinceDate(day.date, index);
        forecast.toDate = adjustToDate(day.date, index);
        forecast.state = convertState(context, state.value, state.description);
        forecast.ultraViolet = day.ultraviolet;
        forecast.precipitation = rainfall.value;
        forecast.period = convertPeriod(rainfall.period);
        forecast.snowAltitude = snow.value;
        forecast.windSpeed = wind.speed;
        forecast.windDirection = convertWindDirection(wind.direction);
        forecast.first = false;
        forecast.type = ForecastType.Daily;
        // Only the four quarter-day rows, indexes 3 to 6, get a current temperature. They read
        // temperature.data at 0 to 3, so that list needs four entries. Other rows leave
        // currentTemperature unset.
        if (index > 2) {
            forecast.currentTemperature = day.temperature.data.get(index - 3).value;
        }
        forecast.minimumTemperature = day.temperature.minimum;
        forecast.maximumTemperature = day.temperature.maximum;
        return forecast;
    }

    /**
     * Start = day date + sinceHoursToAdjust(index) hours. For a midnight date and index 5, 12
     * hours gives 12:00.
     */
    private static Date adjustSinceDate(Date initialDate, int index) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(initialDate);
        calendar.add(Calendar.HOUR, sinceHoursToAdjust(index));
        return calendar.getTime();
    }

    /**
     * End = day date + toHoursToAdjust(index) hours. For index 5, 18 hours gives 18:00, so that
     * row covers 12:00 to 18:00.
     */
    private static Date adjustToDate(Date initialDate, int index) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(initialDate);
        calendar.add(Calendar.HOUR, toHoursToAdjust(index));
        return calendar.getTime();
    }

    /**
     * A null value gives TimeNA. Most codes with an "n" suffix map to the same state as the plain
     * code; a few listed codes have their own night state. An unknown code is reported through
     * EventsHelper.missingState with its description, and also gives TimeNA.
     */
    private static WeatherState convertState(Context context, String value, String description) {
        if (value == null) {
            return WeatherState.TimeNA;
        }
        switch (value) {
            case "11":
                return WeatherState.Time11;
            case "12":
                return WeatherState.Time12;
            case "13":
                return WeatherState.Time13;
            case "14":
            case "14n":
                return WeatherState.Time14;
            case "15":
            case "15n":
                return WeatherState.Time15;
            case "16":
            case "16n":
                return WeatherState.Time16;
            case "17":
            case "17n":
                return WeatherState.Time17;
            case "23":
                return WeatherState.Time23;
            case "24":
            case "24n":
                return WeatherState.Time24;
            case "25":
            case "25n":
                return WeatherState.Time25;
            case "26":
            case "26n":
                return WeatherState.Time26;
            case "33":
                return WeatherState.Time33;
            case "34":
            case "34n":
                return WeatherState.Time34;
            case "35":
            case "35n":
                return WeatherState.Time35;
            case "36":
            case "36n":
                return WeatherState.Time36;
            case "43":
                return WeatherState.Time43;
            case "44":
            case "44n":
                return WeatherState.Time44;
            case "45":
            case "45n":
                return WeatherState.Time45;
            case "46":
            case "46n":
                return WeatherState.Time46;
            case "51":
                return WeatherState.Time51;
            case "52":
            case "52n":
                return WeatherState.Time52;
            case "53":
            case "53n":
                return WeatherState.Time53;
            case "54":
            case "54n":
                return WeatherState.Time54;
            case "61":
                return WeatherState.Time61;
            case "62":
            case "62n":
                return WeatherState.Time62;
            case "63":
            case "63n":
                return WeatherState.Time63;
            case "64":
            case "64n":
                return WeatherState.Time64;
            case "71":
                return WeatherState.Time71;
            case "72":
            case "72n":
                return WeatherState.Time72;
            case "73":
            case "73n":
                return WeatherState.Time73;
            case "74":
            case "74n":
                return WeatherState.Time74;
            case "81":
            case "81n":
                return WeatherState.Time81;
            case "82":
            case "82n":
                return WeatherState.Time82;
            case "11n":
                return WeatherState.Time11n;
            case "12n":
                return WeatherState.Time12n;
            case "13n":
                return WeatherState.Time13n;
            case "23n":
                return WeatherState.Time23n;
            case "33n":
                return WeatherState.Time33n;
            case "43n":
                return WeatherState.Time43n;
            case "51n":
                return WeatherState.Time51n;
            case "61n":
                return WeatherState.Time61n;
            case "71n":
                return WeatherState.Time71n;
            default:
                EventsHelper.missingState(context, value, description);
                return WeatherState.TimeNA;
        }
    }

    /**
     * Null or any unlisted period string falls back to the whole-day period Time0024.
     */
    private static TimePeriod convertPeriod(String value) {
        if (value == null) {
            return TimePeriod.Time0024;
        }
        switch (value) {
            case "00-06":
                return TimePeriod.Time0006;
            case "00-12":
                return TimePeriod.Time0012;
            case "06-12":
                return TimePeriod.Time0612;
            case "12-18":
                return TimePeriod.Time1218;
            case "12-24":
                return TimePeriod.Time1224;
            case "18-24":
                return TimePeriod.Time1824;
            default:
                return TimePeriod.Time0024;
        }
    }

    /**
     * Only the eight listed direction codes map to a direction; null or anything else gives None.
     */
    private static WindDirection convertWindDirection(String value) {
        if (value == null) {
            return WindDirection.None;
        }
        switch (value) {
            case "N":
                return WindDirection.North;
            case "NE":
                return WindDirection.Northeast;
            case "E":
                return WindDirection.East;
            case "SE":
                return WindDirection.Southeast;
            case "S":
                return WindDirection.South;
            case "SO":
                return WindDirection.Southwest;
            case "O":
                return WindDirection.West;
            case "NO":
                return WindDirection.Northwest;
            default:
                return WindDirection.None;
        }
    }

    /**
     * End offsets paired with sinceHoursToAdjust give these windows in hours: index 0 is 0-24, 1
     * is 0-12, 2 is 12-24, 3 is 0-6, 4 is 6-12, 5 is 12-18 and 6 is 18-24.
     */
    private static int toHoursToAdjust(int index) {
        switch (index) {
            case 0:
                return 24;
            case 1:
                return 12;
            case 2:
                return 24;
            case 3:
                return 6;
            case 4:
                return 12;
            case 5:
                return 18;
            case 6:
                return 24;
        }
        // An index outside 0 to 6 gets offset 0, so both its start and its end equal the day date.
        return 0;
    }

    /**
     * Indexes 0, 1 and 3 start at the day date itself and take the default offset of 0.
     */
    private static int sinceHoursToAdjust(int index) {
        switch (index) {
            case 2:
                return 12;
            case 4:
                return 6;
            case 5:
                return 12;
            case 6:
                return 18;
        }
        return 0;
    }
}
