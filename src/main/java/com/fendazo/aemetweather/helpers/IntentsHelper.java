/*
 * Builds the intents that link widgets to the receiver and activities. The first four methods
 * broadcast an action at once. The build methods wrap a similar intent in a PendingIntent that a
 * widget view can fire later. Request codes are the widget id plus a fixed offset, so each widget
 * gets its own PendingIntent instead of sharing one that Android would treat as equal.
 */
package com.fendazo.aemetweather.helpers;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

import com.fendazo.aemetweather.activities.FavoriteActivity;
import com.fendazo.aemetweather.activities.SearchActivity;
import com.fendazo.aemetweather.receivers.WidgetReceiver;
import com.fendazo.aemetweather.widgets.WeatherWidget;

public class IntentsHelper {
    /**
     * Offsets added to the widget id to form request codes. PendingIntents are also told apart by
     * target component, so the equal detail and search offsets still give distinct intents.
     */
    private static final int REQUEST_DETAIL = 100000;
    private static final int REQUEST_NEXT_CITY = 200000;
    private static final int REQUEST_SEARCH = 100000;

    public static void refreshWeatherWidget(Context context, int widgetId) {
        Intent intent = new Intent(context, WeatherWidget.class);

        intent.setAction(WeatherWidget.REFRESH_WIDGET);
        // The widget id travels in the standard AppWidgetManager extra, so the receiving side can
        // tell which widget instance to refresh.
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);

        context.sendBroadcast(intent);
    }

    public static void refreshWeatherWidgets(Context context) {
        Intent intent = new Intent(context, WeatherWidget.class);

        // Carries no widget id, unlike refreshWeatherWidget.
        intent.setAction(WeatherWidget.REFRESH_WIDGETS);

        context.sendBroadcast(intent);
    }

    public static void nextCity(Context context, int widgetId) {
        Intent intent = new Intent(context, WidgetReceiver.class);

        intent.setAction(WidgetReceiver.NEXT_FAVORITE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);

        context.sendBroadcast(intent);
    }

    public static void removeFavorite(Context context, String favoriteKey) {
        Intent intent = new Intent(context, WidgetReceiver.class);

        intent.setAction(WidgetReceiver.REMOVE_FAVORITE);
        intent.putExtra(WidgetReceiver.FAVORITE_KEY, favoriteKey);

        context.sendBroadcast(intent);
    }

    public static PendingIntent buildNextCityIntent(Context context, int widgetId) {
        Intent intent = new Intent(context, WidgetReceiver.class);

        intent.setAction(WidgetReceiver.NEXT_FAVORITE);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);

        // FLAG_IMMUTABLE keeps the action and extras fixed exactly as they are built here.
        return PendingIntent.getBroadcast(context, widgetId + REQUEST_NEXT_CITY,
                intent, PendingIntent.FLAG_IMMUTABLE);
    }

    public static PendingIntent buildSearchCityIntent(Context context, int widgetId) {
        Intent intent = new Intent(context, SearchActivity.class);

        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // NEW_TASK is required to start an activity from a non-activity context such as a widget
        // click. CLEAR_TASK then empties that task so the activity opens alone.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        return PendingIntent.getActivity(context, widgetId + REQUEST_SEARCH,
                intent, PendingIntent.FLAG_IMMUTABLE);
    }

    public static PendingIntent buildDetailIntent(Context context, int widgetId, String favoriteKey, String favoriteName) {
        Intent intent = new Intent(context, FavoriteActivity.class);

        intent.putExtra("FAVORITE_KEY", favoriteKey);
        intent.putExtra("FAVORITE_NAME", favoriteName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // FLAG_UPDATE_CURRENT overwrites the extras of an existing PendingIntent with the same
        // request code. When the widget switches favorite, the click then opens the new key, not
        // the first one registered.
        return PendingIntent.getActivity(context, widgetId + REQUEST_DETAIL,
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
