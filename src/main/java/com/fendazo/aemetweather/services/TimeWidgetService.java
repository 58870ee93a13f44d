/*
 * Redraws clock-and-weather widgets for the ids passed in the start intent, caching each widget's
 * forecast text in the default shared preferences between runs. For each id, getCache reads the
 * stored municipality and, if the stored NextUpdate time is still ahead, the cached fields.
 * Otherwise the widget is blanked, getForecast fetches a fresh forecast, and saveCache stores it
 * with a new NextUpdate on the next six-hour boundary. fillViews then builds the layout from the
 * cache, or an error layout when the fetch failed, stamping the current time and date and wiring
 * the click targets. All work runs inside onStartCommand, which Android calls on the main thread.
 */
package com.fendazo.aemetweather.services;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.fendazo.aemetweather.ConfigureActivity;
import com.fendazo.aemetweather.R;
import com.fendazo.aemetweather.WeatherActivity;
import com.fendazo.aemetweather.data.DataContext;
import com.fendazo.aemetweather.entities.DayForecast;
import com.fendazo.aemetweather.entities.Forecast;
import com.fendazo.aemetweather.entities.Municipality;
import com.fendazo.aemetweather.entities.PeriodForecast;
import com.fendazo.aemetweather.widgets.TimeWidget;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeWidgetService extends Service
{
	/**
	 * Returning null refuses binding; the service is used only through start commands.
	 */
	@Override
	public IBinder onBind(Intent intent)
	{
		// No a servicio enlazado
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{		
		Log.d("AemetWidget", "onStartCommand");
				
		// Get widget Ids
		// A sticky restart brings no intent, and so no widget to draw.
		int[] allWidgetIds = intent == null ? new int[0] : intent.getIntArrayExtra(TimeWidget.WIDGET_IDS);
		
		// Get manager
		final AppWidgetManager manager = AppWidgetManager.getInstance(this);	
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		    	
		// Actualiza cada widget
        for (int widgetId : allWidgetIds)
        {        	        	
        		// Always returns a cache carrying the municipality; Loaded tells whether the
        		// stored fields are still fresh.
        		Cache cache = getCache(prefs, widgetId);
        		if (!cache.Loaded)
        		{
        			// Reset views
            		RemoteViews views = new RemoteViews(getPackageName(), R.layout.widget_time);
            		// Pushes an empty layout first, so the widget shows blank while the forecast
            		// is fetched on this thread.
            		manager.updateAppWidget(widgetId, views);   
            		
            		// Get forecast
            		cache = getForecast(this, widgetId, cache.Municipality);
            		// A failed fetch leaves NextUpdate untouched, so the next start tries again;
            		// the null cache makes fillViews choose the error layout.
            		if (cache != null)	saveCache(prefs, widgetId, cache);    		        			
        		}
        		
        		// Fill views
        		RemoteViews views = fillViews(this, cache, widgetId);
        		manager.updateAppWidget(widgetId, views);         		        
        }         
		
		// Every widget is drawn: the service stops until the next update starts it.
		stopSelf(startId);
		return super.onStartCommand(intent, flags, startId);
	}
	
	private RemoteViews fillViews(Context context, Cache cache, int appWidgetId)
	{	
		Log.d("AemetWidget", "fillViews: " + appWidgetId);
		
		RemoteViews views;
		
		// A null cache means getForecast failed; the error layout gets no click targets here.
		if (cache == null)
		{
			views = new RemoteViews(context.getPackageName(), R.layout.widget_error);
		}
		else
		{		
			// Views
			views = new RemoteViews(context.getPackageName(), R.layout.widget_time);			
			
			// Calculate current time and date
			String currentTime = new SimpleDateFormat("HH:mm").format(new Date());
			// Both patterns use the default locale, so day and month names follow the system
			// language, e.g. "Wed 05 Mar" in English.
			String currentDate = new SimpleDateFormat("EEE dd MMM").format(new Date());
						
			// set widget texts
			views.setImageViewResource(R.id.icon, cache.Icon);
			views.setTextViewText(R.id.city, cache.City);
			views.setTextViewText(R.id.state, cache.State);
			views.setTextViewText(R.id.temp, cache.Temp);
			views.setTextViewText(R.id.minmax, cache.MinMax);
					      							
			views.setTextViewText(R.id.time, currentTime);
			views.setTextViewText(R.id.date, currentDate);
						
			// Click intent
			Intent intentDetail = new Intent(context, WeatherActivity.class);			
			intentDetail.putExtra("id", cache.Municipality);				
			// The widget id as request code keeps one PendingIntent per widget; FLAG_CANCEL_CURRENT
			// replaces this widget's earlier one, so the current municipality extra is the one delivered.
			PendingIntent pendingIntentDetail = PendingIntent.getActivity(context, appWidgetId, intentDetail, PendingIntent.FLAG_CANCEL_CURRENT);			
			views.setOnClickPendingIntent(R.id.icon, pendingIntentDetail);

			// Config intent
			Intent intentConfig = new Intent(context, ConfigureActivity.class);
			intentConfig.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			// Shares the request code with the detail intent but targets a different activity, so
			// the two PendingIntents stay distinct.
			PendingIntent pendingIntentConfig = PendingIntent.getActivity(context, appWidgetId, intentConfig, PendingIntent.FLAG_CANCEL_CURRENT);
			views.setOnClickPendingIntent(R.id.time, pendingIntentConfig);				
		}
			
		return views;
	}
	
	/**
	 * Any exception during lookup or formatting is logged and turned into null, so callers handle
	 * every error the same way.
	 */
	private Cache getForecast(Context context, int appWidgetId, long municipalityId)
	{
		Log.d("AemetWidget", "getForecast: " + appWidgetId);
		
		Cache cache = null;
		
		// Obtiene la prevision para una ciudad
		try
		{
			// Opens a new data context for each call instead of taking one from the application.
			DataContext data = new DataContext(context);
			Municipality municipality = data.Municipalities.getElementByID(municipalityId);
			Forecast forecast = data.GetForecast(municipality);
			if (forecast != null)
			{
				DayForecast day = forecast.GetFirstDay();
				if (day != null)
				{
					// Only the first period of the first day is shown; a missing forecast, day or
					// period also yields null.
					PeriodForecast period = day.GetFirstPeriod(); 
					if (period != null)
					{
						cache = new Cache();
						cache.Loaded = true;
						cache.Municipality = municipalityId;
						cache.Icon = period.getIconResource();			
						cache.City = municipality.Name;
						cache.State = context.getResources().getString(period.getStateResource());
						// Temperature 21 becomes "21º"; with a day minimum of 12 and maximum of
						// 25, the next line gives "12º/25º".
						cache.Temp = String.format("%1$d\u00ba", period.Temperature);
						cache.MinMax = String.format("%1$d\u00ba/%2$d\u00ba", day.MinTemperature, day.MaxTemperature);
					}
				}							
			}	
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
		// Loaded starts false from the constructor, and only Municipality is set until freshness
		// is confirmed; when no id is stored for the widget, 1000 is used.
		Cache cache = new Cache();
		// Recupra ciudad seleccionada
		cache.Municipality = prefs.getLong("Municipality" + appWidgetId, 1000);		
	
		// Recupera siguiente actualizacion
		long nextUpdate = prefs.getLong("NextUpdate" + appWidgetId, 0);
		// Fresh while the current time is before the stored NextUpdate; a missing NextUpdate reads
		// as 0, so a new widget always fetches.
		if (System.currentTimeMillis() < nextUpdate)
		{
			cache.Loaded = true;
			cache.Icon = prefs.getInt("Icon" + appWidgetId, 0);
			cache.City = prefs.getString("City" + appWidgetId, "");
			cache.State = prefs.getString("State" + appWidgetId, "");
			cache.Temp = prefs.getString("Temp" + appWidgetId, "");
			cache.MinMax = prefs.getString("MinMax" + appWidgetId, "");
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
		// Moves to the next six-hour boundary: at 14:37 the clock is cut to 14:00, 14 % 6 is 2,
		// and adding 4 hours gives 18:00; at 18:05 a full 6 hours gives 00:00 the next day.
		calendar.add(Calendar.HOUR, 6 - hour % 6);	
		
		// Save data in cache
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong("NextUpdate" + appWidgetId, calendar.getTimeInMillis());
		// Written back under the same key getCache reads.
		editor.putLong("Municipality" + appWidgetId, cache.Municipality);
		editor.putInt("Icon" + appWidgetId, cache.Icon);
		editor.putString("City" + appWidgetId, cache.City);
		editor.putString("State" + appWidgetId, cache.State);
		editor.putString("Temp" + appWidgetId, cache.Temp);
		editor.putString("MinMax" + appWidgetId, cache.MinMax);
		editor.commit();		
	}
	
	/**
	 * Holder for one widget's display strings; Loaded marks fields read from a fresh store or a
	 * successful fetch.
	 */
	private class Cache
	{		
		public long Municipality;
		public int Icon;
		public String City;
		public String State;
		public String Temp;
		public String MinMax;
		public Boolean Loaded;		
		
		public Cache()
		{
			Loaded = false;
		}
	} 
}
