/*
 * Draws home-screen widgets that each show the forecast of one favorite city. Standard widget
 * broadcasts and the custom refresh actions all reach onUpdate, which runs onRefresh once per
 * widget id. onRefresh reads the favorite key stored for that widget and picks one of three
 * layouts: empty with an add button, loading, or full weather. Weather values come from the
 * forecast cached in preferences, and taps are wired to intents built by IntentsHelper. Removing a
 * widget clears the key saved for its id.
 */
package com.fendazo.aemetweather.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.RemoteViews;

import com.fendazo.aemetweather.App;
import com.fendazo.aemetweather.R;
import com.fendazo.aemetweather.data.entities.Favorite;
import com.fendazo.aemetweather.data.entities.Forecast;
import com.fendazo.aemetweather.helpers.FormatsHelper;
import com.fendazo.aemetweather.helpers.IntentsHelper;
import com.fendazo.aemetweather.helpers.PreferencesHelper;
import com.fendazo.aemetweather.services.WeatherService;

import java.util.Locale;

public class WeatherWidget extends AppWidgetProvider {

    /**
     * Handled in onReceive: redraws only the widget whose id is in EXTRA_APPWIDGET_ID.
     */
    public static final String REFRESH_WIDGET =
        "com.fendazo.aemetweather.widgets.WeatherWidget.REFRESH_WIDGET";
    /**
     * Handled in onReceive: redraws every placed instance of this provider.
     */
    public static final String REFRESH_WIDGETS =
        "com.fendazo.aemetweather.widgets.WeatherWidget.REFRESH_WIDGETS";

    /**
     * Stored as a widget's favorite key when it has no city; onRefresh then draws the empty
     * layout, and MigrateWorker passes it to IntentsHelper.removeFavorite.
     */
    public static final String NO_FAVORITE_KEY = "0";

    public static final String AEMET_WIDGET_WEATHER_UPDATE =
        "com.fendazo.aemetweather.AEMET_WIDGET_WEATHER_UPDATE";
    public static final String AEMET_WIDGET_WEATHER_IDS =
        "com.fendazo.aemetweather.AEMET_WIDGET_WEATHER_IDS";
    public static final String AEMET_WIDGET_WEATHER_REFRESH =
        "com.fendazo.aemetweather.AEMET_WIDGET_WEATHER_REFRESH";

    /**
     * Read once when the provider object is created and used for all number formatting in
     * drawWeatherWidget.
     */
    private final Locale locale = Locale.getDefault();

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        App.log("update weather widgets");
        for (int appWidgetId : appWidgetIds) {
            onRefresh(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling super first lets the standard widget broadcasts reach onUpdate and onDeleted;
        // the custom actions below are matched afterwards.
        super.onReceive(context, intent);
        String action = intent.getAction();
        App.log("receive weather widgets " + action);
        if (REFRESH_WIDGETS.equals(action)) {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            // Both refresh paths reuse onUpdate, so drawing stays in one place.
            int[] appWidgetIds = getAppWidgetIds(context, appWidgetManager);
            onUpdate(context, appWidgetManager, appWidgetIds);
        } else if (REFRESH_WIDGET.equals(action)) {
            // A missing extra gives id 0, which is still passed to onUpdate as a one-element
            // array.
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
            int[] appWidgetIds = new int[]{
                appWidgetId
            };
            onUpdate(context, appWidgetManager, appWidgetIds);
        }
        // The older weather-widget settings (WeatherPreference) and its error layout ask
        // WeatherService to draw the given widget.
        if (AEMET_WIDGET_WEATHER_UPDATE.equals(action) || AEMET_WIDGET_WEATHER_REFRESH.equals(action)) {
            Intent service = new Intent(context, WeatherService.class);
            // The service receives the single id wrapped in an array under
            // AEMET_WIDGET_WEATHER_IDS.
            service.putExtra(AEMET_WIDGET_WEATHER_IDS,
                new int[]{intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0)});
            context.startService(service);
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            // Stores null as the favorite key of each removed id, so that id no longer maps to a
            // city.
            PreferencesHelper.putFavoriteKey(context, appWidgetId, null);
        }
    }

    private int[] getAppWidgetIds(Context context, AppWidgetManager appWidgetManager) {
        // Only ids bound to this provider class in this package are returned, so other widget
        // types are not touched.
        return appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), WeatherWidget.class.getName()));
    }

    private void onRefresh(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        App.log("refresh widget #" + appWidgetId);

        RemoteViews views;

        String key = PreferencesHelper.getFavoriteKey(context, appWidgetId);

        // Calling equals on the constant keeps a null key from throwing here; such a key goes on
        // to the favorite lookup.
        if (NO_FAVORITE_KEY.equals(key)) {

            views = drawEmptyWidget(context, appWidgetId);

        } else {

            Favorite favorite = PreferencesHelper.getFavorite(context, key);

            if (favorite == null) {

                // A key whose favorite cannot be loaded shows the loading layout, and
                // IntentsHelper.nextCity is called with this widget's id.
                views = drawLoadingWidget(context);

                IntentsHelper.nextCity(context, appWidgetId);

            } else {

                views = drawWeatherWidget(context, appWidgetId, favorite);
            }
        }

        // Every branch assigns views, so a complete layout replaces whatever the widget showed
        // before.
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    private RemoteViews drawLoadingWidget(Context context) {
        return new RemoteViews(context.getPackageName(), R.layout.widget_loading);
    }

    private RemoteViews drawEmptyWidget(Context context, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_empty);
        views.setOnClickPendingIntent(R.id.add,
            IntentsHelper.buildSearchCityIntent(context, appWidgetId));
        return views;
    }

    private RemoteViews drawWeatherWidget(Context context, int appWidgetId, Favorite favorite) {
        // The city name and the tap targets are always set; the forecast fields are filled only
        // when a cached forecast exists, otherwise the layout's own contents stay.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_weather);
        Resources resources = context.getResources();

        views.setTextViewText(R.id.city, favorite.municipality);

        Forecast forecast = PreferencesHelper.getForecast(context, favorite.key);

        if (forecast != null) {
            String temperatureUnit = PreferencesHelper.getTemperatureUnit(context);
            String windSpeedUnit = PreferencesHelper.getWindSpeedUnit(context);
            views
                .setTextViewText(R.id.state, context.getString(FormatsHelper.getStateRes(forecast.state)));
            views.setTextViewText(R.id.temp,
                FormatsHelper.formatTemperature(locale, forecast.currentTemperature, temperatureUnit));
            views.setTextViewText(R.id.min,
                FormatsHelper.formatTemperature(locale, forecast.minimumTemperature, temperatureUnit));
            views.setTextViewText(R.id.max,
                FormatsHelper.formatTemperature(locale, forecast.maximumTemperature, temperatureUnit));
            views
                .setTextViewText(R.id.water, FormatsHelper.formatPrecipitation(locale, forecast.precipitation));
            views.setTextViewText(R.id.wind,
                FormatsHelper
                    .formatWind(resources, forecast.windSpeed, forecast.windDirection, windSpeedUnit));
            views.setTextViewText(R.id.uv, FormatsHelper.formatUltraViolet(locale, forecast.ultraViolet));
            // The snow line is shown only when a snow altitude is present.
            views.setViewVisibility(R.id.snow, forecast.snowAltitude == null ? View.GONE : View.VISIBLE);
            views.setTextViewText(R.id.snow, FormatsHelper.formatSnow(locale, forecast.snowAltitude));
            views.setImageViewResource(R.id.icon, FormatsHelper.getIconRes(forecast.state));
        }

        // One pending intent is shared by the city name and the state text, so tapping either does
        // the same thing; the icon instead opens the detail for this favorite.
        PendingIntent nextIntent = IntentsHelper.buildNextCityIntent(context, appWidgetId);
        views.setOnClickPendingIntent(R.id.city, nextIntent);
        views.setOnClickPendingIntent(R.id.state, nextIntent);

        views.setOnClickPendingIntent(R.id.icon,
            IntentsHelper.buildDetailIntent(context, appWidgetId, favorite.key, favorite.municipality));

        return views;
    }

}
