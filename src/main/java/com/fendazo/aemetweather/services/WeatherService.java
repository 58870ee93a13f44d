/*
 * Refreshes the detailed weather widgets named in each queued intent, on the IntentService worker
 * thread. For each id, getCache reads the municipality chosen in WeatherPreference and, while the
 * stored NextUpdate lies ahead, the cached display strings. A stale cache is replaced by
 * getForecast, which formats the first forecast period with the application's temperature and wind
 * units; saveCache then stores it with a NextUpdate on the next even hour. fillViews draws the
 * favourite layout from the cache, or an error layout with a refresh target when the widget has no
 * municipality or the fetch failed. Clicks open the detail activity or the preference screen for
 * that widget.
 */
package com.fendazo.aemetweather.services;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.fendazo.aemetweather.R;
import com.fendazo.aemetweather.WeatherActivity;
import com.fendazo.aemetweather.app.AemetApplication;
import com.fendazo.aemetweather.data.DataContext;
import com.fendazo.aemetweather.entities.DayForecast;
import com.fendazo.aemetweather.entities.Forecast;
import com.fendazo.aemetweather.entities.Municipality;
import com.fendazo.aemetweather.entities.PeriodForecast;
import com.fendazo.aemetweather.exceptions.ConnectivityException;
import com.fendazo.aemetweather.exceptions.NetworkException;
import com.fendazo.aemetweather.preferences.WeatherPreference;
import com.fendazo.aemetweather.widgets.WeatherWidget;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class WeatherService extends IntentService
{
	/**
	 * The name given to the base class labels the worker thread.
	 */
	public WeatherService()
	{
		// El constructor es obligatorio
		super("WeatherService");
	}
	
	/**
	 * Runs on the worker thread, one intent at a time, so the fetch does not block the main
	 * thread; the base class stops the service once its queue is empty.
	 */
	@Override
	protected void onHandleIntent(Intent intent)
	{
		Log.d("AemetWidget", "onStartCommand");
				
		// Get widget Ids
		int[] allWidgetIds = intent.getIntArrayExtra(WeatherWidget.AEMET_WIDGET_WEATHER_IDS);
		
		// Get manager
		final AppWidgetManager manager = AppWidgetManager.getInstance(this);	
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The application supplies the unit choices used when formatting a new forecast.
		final AemetApplication app = (AemetApplication)getApplication();
		    	
		// Actualiza cada widget
        for (int widgetId : allWidgetIds)
        {        	        	
        		Cache cache = getCache(prefs, widgetId);
        		// A null cache (no municipality) skips the fetch and goes straight to the error
        		// layout; a fresh cache is drawn as stored.
        		if (cache != null && !cache.Loaded)
        		{
					// Get forecast
					cache = getForecast(this, widgetId, cache.Municipality, app.getWindSpeedUnit(), app.getTemperatureUnit());
					// Units are formatted into the stored strings, so a unit change appears only
					// after NextUpdate passes and a new fetch runs; a failed fetch saves nothing
					// and is retried on the next update.
					if (cache != null)	saveCache(prefs, widgetId, cache);							        			
        		}
	        		
        		// Fill views
        		RemoteViews views = fillViews(this, cache, widgetId);
        		manager.updateAppWidget(widgetId, views);
        }              
	}
	
	private RemoteViews fillViews(Context context, Cache cache, int appWidgetId)
	{	
		Log.d("AemetWidget", "fillViews: " + appWidgetId);
		
		RemoteViews views;
		
		// Reached when the widget has no municipality or the last fetch failed.
		if (cache == null)
		{
			views = new RemoteViews(context.getPackageName(), R.layout.widget_error);
			
            // Refresh intent
            Intent intentRefresh = new Intent(this, WeatherWidget.class);
            intentRefresh.setAction(WeatherWidget.AEMET_WIDGET_WEATHER_REFRESH);
            intentRefresh.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);            
            // Tapping the error layout broadcasts the refresh action with this widget id to
            // WeatherWidget; the widget id as request code keeps one such PendingIntent per
            // widget, and FLAG_CANCEL_CURRENT replaces an older one.
            PendingIntent pendingIntentRefresh = PendingIntent.getBroadcast(this, appWidgetId, intentRefresh, PendingIntent.FLAG_CANCEL_CURRENT);
            views.setOnClickPendingIntent(R.id.control, pendingIntentRefresh);						
		}
		else
		{		
			// Views
			views = new RemoteViews(context.getPackageName(), R.layout.widget_favorite);			

			String time = "";
			AemetApplication app = (AemetApplication)getApplication();
			// Developer mode appends the draw time, e.g. "Sunny (14:05)", so each redraw can be
			// seen on the widget.
			if (app.getDevMode())
				time = new SimpleDateFormat(" (HH:mm)", Locale.getDefault()).format(new Date());
						
			// set widget texts
			views.setImageViewResource(R.id.icon, cache.Icon);
			views.setTextViewText(R.id.city, cache.City);
			views.setTextViewText(R.id.state, cache.State +  time);
					      							
			views.setTextViewText(R.id.temp, cache.Temp);
			views.setTextViewText(R.id.min, cache.Min);
			views.setTextViewText(R.id.max, cache.Max);
			
			views.setTextViewText(R.id.water, cache.Precipitation);
			views.setTextViewText(R.id.wind, cache.Wind);
			views.setImageViewResource(R.id.direction, cache.WindIcon); 	
			views.setTextViewText(R.id.uv, cache.UV);
			
			// The "N/A" value hides the snow row by setting the empty drawable and clearing the
			// text; any other value shows the snow drawable with the text.
			if (cache.Snow.equals("N/A"))
			{
				views.setImageViewResource(R.id.logo, R.drawable.empty);
				views.setTextViewText(R.id.snow, "");
			}
			else
			{
				views.setImageViewResource(R.id.logo, R.drawable.snow); 
				views.setTextViewText(R.id.snow, cache.Snow);
			}

			// Click intent
			Intent intentDetail = new Intent(context, WeatherActivity.class);			
			intentDetail.putExtra("id", cache.Municipality);				
			// Detail and config intents share the widget id as request code but target different
			// activities, so each widget gets two separate PendingIntents.
			PendingIntent pendingIntentDetail = PendingIntent.getActivity(context, appWidgetId, intentDetail, PendingIntent.FLAG_CANCEL_CURRENT);			
			views.setOnClickPendingIntent(R.id.icon, pendingIntentDetail);

			// Config intent
			Intent intentConfig = new Intent(context, WeatherPreference.class);
			// WeatherPreference reads this extra from its launch intent to know which widget to
			// configure.
			intentConfig.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			PendingIntent pendingIntentConfig = PendingIntent.getActivity(context, appWidgetId, intentConfig, PendingIntent.FLAG_CANCEL_CURRENT);
			views.setOnClickPendingIntent(R.id.city, pendingIntentConfig);	
			views.setOnClickPendingIntent(R.id.state, pendingIntentConfig);		
		}
			
		return views;
	}
	
	/**
	 * Returns null on any failure, including connectivity and network errors (silently) and any
	 * other exception (after logging its message); it also returns null when the forecast has no
	 * first day or period.
	 */
	private Cache getForecast(Context context, int appWidgetId, long municipalityId, String windSpeedUnit, String temperatureUnit)
	{
		Log.d("AemetWidget", "getForecast: " + appWidgetId);
		
		Cache cache = null;
		
		// Obtiene la prevision para una ciudad
		try
		{
			AemetApplication app = (AemetApplication)getApplication();
			// Takes the data context from the application, unlike TimeWidgetService, which builds
			// its own.
			DataContext data = app.getDataContext(getApplicationContext());
			Municipality municipality = data.Municipalities.getElementByID(municipalityId);
			Forecast forecast = data.GetForecast(municipality);
			if (forecast != null)
			{
				DayForecast day = forecast.GetFirstDay();
				if (day != null)
				{
					PeriodForecast period = day.GetFirstPeriod(); 
					if (period != null)
					{
						cache = new Cache();
						cache.Loaded = true;
						cache.Municipality = municipalityId;
						cache.Icon = period.getIconResource();			
						cache.City = municipality.Name;
						cache.State = context.getResources().getString(period.getStateResource());
						// Each display string is formatted now with the units passed in, so the
						// stored text already carries its unit.
						cache.Temp = period.getTemperatureString(temperatureUnit);
						cache.Min = day.getMinTemperatureString(temperatureUnit);
						cache.Max = day.getMaxTemperatureString(temperatureUnit);
						cache.Precipitation = period.getPrecipitationString();
						cache.Wind = period.getWindSpeedString(windSpeedUnit);
						cache.WindIcon = period.getWindResource();
						cache.UV = day.getUVString();
						cache.Snow = period.getSnowString();
					}
				}							
			}	
		}
		catch (ConnectivityException e)
		{
			cache = null;
		}
		catch (NetworkException e)
		{
			cache = null;
		}
		catch (Exception e)
		{
			Log.d("AemetWidget", String.valueOf(e.getMessage()));
			cache = null;
		}
		
		return cache;
	}    
	
	private Cache getCache(SharedPreferences prefs, int appWidgetId)
	{
		// Stays null when the stored municipality equals the 0 default, and fillViews then draws
		// the error layout.
		Cache cache = null;
		
		// Recupra ciudad seleccionada
		Long municipality = prefs.getLong(WeatherPreference.MUNICIPALITY + appWidgetId, WeatherPreference.MUNICIPALITY_DEFAULT);
	
		// Si esta configurado
		if (municipality != 0L)
		{
			cache = new Cache();
			cache.Municipality = municipality;

			// Recupera siguiente actualizacion
			long nextUpdate = prefs.getLong("NextUpdate" + appWidgetId, 0);
			// Fresh while now is before NextUpdate; WeatherPreference sets NextUpdate to the save
			// time on a municipality change, which makes this test fail and forces a fetch.
			if (Calendar.getInstance().getTimeInMillis() < nextUpdate)
			{
				cache.Loaded = true;
				// Missing icons fall back to the time_na and wind_na drawables instead of 0.
				cache.Icon = prefs.getInt("Icon" + appWidgetId, R.drawable.time_na);
				cache.City = prefs.getString("City" + appWidgetId, "");
				cache.State = prefs.getString("State" + appWidgetId, "");
				cache.Temp = prefs.getString("Temp" + appWidgetId, "");
				cache.Min = prefs.getString("Min" + appWidgetId, "");
				cache.Max = prefs.getString("Max" + appWidgetId, "");
				cache.Precipitation = prefs.getString("Precipitation" + appWidgetId, "");
				cache.Wind = prefs.getString("Wind" + appWidgetId, "");
				cache.WindIcon = prefs.getInt("WindIcon" + appWidgetId, R.drawable.wind_na);
				cache.UV = prefs.getString("UV" + appWidgetId, "");
				cache.Snow = prefs.getString("Snow" + appWidgetId, "");
			}
		}
		
		return cache;
	}
	
	private void saveCache(SharedPreferences prefs, int appWidgetId, Cache cache)
	{
		// Round hour
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MINUTE, 0);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		// Moves to the next even hour: at 13:40 the clock is cut to 13:00, 13 % 2 is 1, and adding
		// 1 hour gives 14:00; at 14:10 a full 2 hours gives 16:00.
		calendar.add(Calendar.HOUR_OF_DAY, 2 - hour % 2);	
		
		// Save data in cache
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("NextUpdate" + appWidgetId, calendar.getTimeInMillis());
		editor.putLong("Municipality" + appWidgetId, cache.Municipality);
		editor.putInt("Icon" + appWidgetId, cache.Icon);
		editor.putString("City" + appWidgetId, cache.City);
		editor.putString("State" + appWidgetId, cache.State);
		editor.putString("Temp" + appWidgetId, cache.Temp);
		editor.putString("Min" + appWidgetId, cache.Min);
		editor.putString("Max" + appWidgetId, cache.Max);
		editor.putString("Precipitation" + appWidgetId, cache.Precipitation);
		editor.putString("Wind" + appWidgetId, cache.Wind);
		editor.putInt("WindIcon" + appWidgetId, cache.WindIcon);
		editor.putString("UV" + appWidgetId, cache.UV);
		editor.putString("Snow" + appWidgetId, cache.Snow);
		editor.commit();		
	}
	
	/**
	 * Holder for one widget's display strings and icon ids; Loaded is true only for a fresh stored
	 * copy or a successful fetch.
	 */
	private class Cache
	{		
		public long Municipality;
		public int Icon;
		public String City;
		public String State;
		public String Temp;
		public String Min;
		public String Max;
		public String Precipitation;
		public String Wind;
		public int WindIcon;
		public String UV;		
		public String Snow;
		public Boolean Loaded;		
		
		public Cache()
		{
			Loaded = false;
		}
	} 
}
