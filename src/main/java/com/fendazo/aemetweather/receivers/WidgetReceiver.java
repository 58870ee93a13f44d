/*
 * Handles the two widget broadcasts that change which favorite a weather widget shows, and
 * refreshes each widget it touches. A remove broadcast clears the stored key on every widget of
 * this app's widget class that shows the removed favorite. A next broadcast moves one widget to
 * the favorite after its current one, in the order the database returns, or stores the no-favorite
 * key when there are none. Favorites are read on a separate thread while the receiver waits for
 * the result.
 */
package com.fendazo.aemetweather.receivers;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.fendazo.aemetweather.App;
import com.fendazo.aemetweather.data.AppDatabase;
import com.fendazo.aemetweather.data.entities.Favorite;
import com.fendazo.aemetweather.helpers.IntentsHelper;
import com.fendazo.aemetweather.helpers.PreferencesHelper;
import com.fendazo.aemetweather.widgets.WeatherWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class WidgetReceiver extends BroadcastReceiver {

    /**
     * onReceive compares the incoming action with these two strings; any other action is logged
     * and ignored.
     */
    public static final String REMOVE_FAVORITE = "com.fendazo.aemetweather.receivers.REMOVE_FAVORITE";
    public static final String NEXT_FAVORITE = "com.fendazo.aemetweather.receivers.NEXT_FAVORITE";

    /**
     * Extra name that carries the favorite key for a REMOVE_FAVORITE broadcast.
     */
    public static final String FAVORITE_KEY = "FAVORITE_KEY";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        App.log("receive refresh " + action);
        if (REMOVE_FAVORITE.equals(action)) {
            removeFavorite(context, intent.getStringExtra(FAVORITE_KEY));
        } else if (NEXT_FAVORITE.equals(action)) {
            // When the widget id extra is missing, the id reads as 0.
            nextFavorite(context, intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        }
    }

    private void removeFavorite(Context context, String favoriteKey) {
        for (int widgetId : getAppWidgetIds(context)) {
            // Only widgets whose stored key equals the removed key are changed; every other widget
            // keeps its favorite.
            if (favoriteKey.equals(PreferencesHelper.getFavoriteKey(context, widgetId))) {
                App.log("remove favorite for widget #" + widgetId);
                // Storing null clears the widget's choice before the widget is redrawn.
                PreferencesHelper.putFavoriteKey(context, widgetId, null);
                IntentsHelper.refreshWeatherWidget(context, widgetId);
            }
        }
    }

    private void nextFavorite(Context context, int widgetId) {
        List<Favorite> favorites = getFavorites(context);
        int size = favorites.size();
        if (size == 0) {
            App.log("no favorites for widget #" + widgetId);
            PreferencesHelper.putFavoriteKey(context, widgetId, WeatherWidget.NO_FAVORITE_KEY);
        } else {
            Favorite next = favorites.get(0);
            // If the current key is not in the list, for example because it is null or that
            // favorite was deleted, the loop finds no match and next stays on the first favorite.
            // With A, B, C and current B, the widget moves to C.
            String currentKey = PreferencesHelper.getFavoriteKey(context, widgetId);
            for (int i = 0; i < size; i++) {
                if (favorites.get(i).key.equals(currentKey)) {
                    // When the current key is the last entry, next keeps the first favorite, so
                    // the cycle wraps: with A, B, C and current C the widget moves to A.
                    if (i != size - 1) {
                        next = favorites.get(i + 1);
                    }
                    break;
                }
            }
            App.log("next favorite " + next.key + " for widget #" + widgetId);
            PreferencesHelper.putFavoriteKey(context, widgetId, next.key);
        }
        // This runs after both branches, so the widget is redrawn even when no favorites exist.
        IntentsHelper.refreshWeatherWidget(context, widgetId);
    }

    private int[] getAppWidgetIds(Context context) {
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
        return widgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), WeatherWidget.class.getName()));
    }

    /**
     * The query runs on its own thread, and future.get() blocks until it finishes. Any exception
     * is printed and gives an empty list, which nextFavorite treats the same as having no
     * favorites.
     */
    private List<Favorite> getFavorites(Context context) {

        try {
            AppDatabase appDatabase = AppDatabase.getInstance(context);
            ExecutorService executor = Executors.newSingleThreadExecutor();
            Future<List<Favorite>> future = executor.submit(() -> appDatabase.favoriteDao().getAll());
            // The thread ends once the query has run.
            executor.shutdown();
            return future.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }
}
