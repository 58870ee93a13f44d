/*
 * Keeps app state in one SharedPreferences file: plain strings for settings and the favorites
 * list, and Favorite and Forecast objects as Gson JSON under keys made of a prefix plus an id.
 * Every read goes through getString and every write through putString, where a null value removes
 * the key. Saving null and resetting both leave the key absent, so later reads return the default.
 */
package com.fendazo.aemetweather.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.fendazo.aemetweather.data.entities.Favorite;
import com.fendazo.aemetweather.data.entities.Forecast;
import com.google.gson.Gson;

public class PreferencesHelper {
    public static final String FAVORITES = "favorites";
    /**
     * These prefixes are joined directly to a widget id or favorite key, so widget 7 maps to
     * "WIDGET_FAVORITE_KEY7".
     */
    public static final String WIDGET_FAVORITE_KEY = "WIDGET_FAVORITE_KEY";
    public static final String FAVORITE = "FAVORITE";
    public static final String FORECAST = "FORECAST";
    public static final String TEMPERATURE_UNIT = "temperatureUnit";
    public static final String WIND_SPEED_UNIT = "windSpeedUnit";

    public static String getFavorites(Context context) {
        // Returns "" when nothing is stored, including after resetFavorites.
        return getString(context, FAVORITES, "");
    }

    public static void resetFavorites(Context context) {
        putString(context, FAVORITES, null);
    }

    public static String getFavoriteKey(Context context, int widgetId) {
        return getString(context, WIDGET_FAVORITE_KEY + widgetId, null);
    }

    public static void putFavoriteKey(Context context, int widgetId, String favoriteKey) {
        putString(context, WIDGET_FAVORITE_KEY + widgetId, favoriteKey);
    }

    public static Favorite getFavorite(Context context, String favoriteKey) {
        return getEntity(context, FAVORITE + favoriteKey, Favorite.class);
    }

    public static void putFavorite(Context context, Favorite favorite) {
        // favorite.key is read before saving, so favorite must be non-null. Two favorites with the
        // same key share one entry, and the last save wins.
        putEntity(context, FAVORITE + favorite.key, favorite);
    }

    public static Forecast getForecast(Context context, String favoriteKey) {
        return getEntity(context, FORECAST + favoriteKey, Forecast.class);
    }

    public static void putForecast(Context context, Forecast forecast) {
        putEntity(context, FORECAST + forecast.favoriteKey, forecast);
    }

    public static String getTemperatureUnit(Context context) {
        // "1" is the default code for both units and matches the first branch of the FormatsHelper
        // unit formatters.
        return getString(context, TEMPERATURE_UNIT, "1");
    }

    public static String getWindSpeedUnit(Context context) {
        return getString(context, WIND_SPEED_UNIT, "1");
    }

    private static <T> T getEntity(Context context, String key, Class<T> classOfT) {
        String storedJson = getString(context, key, null);

        if (storedJson == null) {
            return null;
        }

        Gson gson = new Gson();
        // Absent keys have already returned null above. Stored JSON is parsed into classOfT with a
        // fresh Gson instance.
        return gson.fromJson(storedJson, classOfT);
    }

    private static <T> void putEntity(Context context, String key, T entity) {
        if (entity == null) {
            putString(context, key, null);
        } else {
            Gson gson = new Gson();
            String entityJson = gson.toJson(entity);

            putString(context, key, entityJson);
        }
    }

    private static String getString(Context context, String key, String defaultValue) {
        SharedPreferences preferences = getSharedPreferences(context);
        return preferences.getString(key, defaultValue);
    }

    private static void putString(Context context, String key, String entity) {
        SharedPreferences.Editor editor = getEditor(context);

        if (entity == null) {
            editor.remove(key);
        } else {
            editor.putString(key, entity);
        }

        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after this sees the new value.
        editor.apply();
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        // packageName + "_preferences" is the file name of the default shared preferences, so
        // values written through the default preference APIs are read here as well.
        String preferenceName = context.getPackageName() + "_preferences";
        return context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getEditor(Context context) {
        SharedPreferences preferences = getSharedPreferences(context);
        return preferences.edit();
    }
}
