/*
 * Refreshes the home-screen widgets once a minute while the screen is on, and also on request for
 * weather. A repeating RTC alarm broadcasts TIME_WIDGET_UPDATE_TIME. onReceive turns that tick,
 * the weather action and the unlock broadcast into onUpdate calls, and onUpdate hands the widget
 * ids to TimeWidgetService. The alarm starts when the first widget is added or the user unlocks.
 * It stops when the last widget is removed or when a tick arrives with the screen off.
 */
package com.fendazo.aemetweather.widgets;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.fendazo.aemetweather.services.TimeWidgetService;

import java.util.Calendar;

public class TimeWidget extends AppWidgetProvider {

	/**
	 * Custom broadcast actions checked in onReceive; TIME_WIDGET_UPDATE_TIME is also the action of
	 * the alarm's PendingIntent.
	 */
	public static String TIME_WIDGET_UPDATE_TIME = "com.fendazo.aemetweather.TIME_WIDGET_UPDATE_TIME";
	public static String TIME_WIDGET_UPDATE_WEATHER = "com.fendazo.aemetweather.TIME_WIDGET_UPDATE_WEATHER";
	public static String TIME_WIDGET_CONFIGURE = "com.fendazo.aemetweather.TIME_WIDGET_CONFIGURE";
	public static String TIME_WIDGET_DETAIL = "com.fendazo.aemetweather.TIME_WIDGET_DETAIL";
	/**
	 * WIDGET_ID is the single id read by the weather branch of onReceive, and WIDGET_IDS carries
	 * the id array that onUpdate sends to the service.
	 */
	public static String WIDGET_ID = "id";
	public static String WIDGET_IDS = "ids";

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		CreateLog(context, "onDisabled");
		cancelAlarm(context);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		CreateLog(context, "onEnabled");
		registerAlarm(context);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		CreateLog(context, "onUpdate");
		Intent intent = new Intent(context, TimeWidgetService.class);
		intent.putExtra(WIDGET_IDS, appWidgetIds);
		context.startService(intent);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The base call dispatches the standard widget broadcasts to onUpdate, onEnabled and
		// onDisabled, so the branches below only add custom actions.
		super.onReceive(context, intent);
		String action = intent.getAction();
		CreateLog(context, action);
		if (action.equals(TIME_WIDGET_UPDATE_TIME)) {
			PowerManager pm = (PowerManager) context
					.getSystemService(Context.POWER_SERVICE);
			// With the screen off, the tick stops the alarm instead of redrawing;
			// ACTION_USER_PRESENT registers it again.
			boolean isScreenOn = pm.isScreenOn();
			if (isScreenOn) {
				AppWidgetManager appWidgetManager = AppWidgetManager
						.getInstance(context);
				ComponentName thisAppWidget = new ComponentName(
						context.getPackageName(), TimeWidget.class.getName());
				int[] appWidgetIds = appWidgetManager
						.getAppWidgetIds(thisAppWidget);
				onUpdate(context, appWidgetManager, appWidgetIds);
			} else {
				CreateLog(context, "onScreenOff");
				this.cancelAlarm(context);
			}
		} else if (action.equals(TIME_WIDGET_UPDATE_WEATHER)) {
			AppWidgetManager appWidgetManager = AppWidgetManager
					.getInstance(context);
			// A missing WIDGET_ID extra reads as 0, which selects every widget of this provider;
			// an intent carrying id 7 refreshes only widget 7.
			int[] appWidgetIds = { intent.getIntExtra(WIDGET_ID, 0) };
			if (appWidgetIds[0] == 0) {
				ComponentName thisAppWidget = new ComponentName(
						context.getPackageName(),
						TimeWidget.class.getName());
				appWidgetIds = appWidgetManager
						.getAppWidgetIds(thisAppWidget);
			}
			// The weather alarm expires each widget's cached forecast (NextUpdate), so the
			// service reads the forecast again instead of redrawing the cache.
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			for (int appWidgetId : appWidgetIds)
				editor.remove("NextUpdate" + appWidgetId);
			editor.commit();
			onUpdate(context, appWidgetManager, appWidgetIds);
		} else if (action.equals(TIME_WIDGET_CONFIGURE)) {

		} else if (action.equals(TIME_WIDGET_DETAIL)) {

		} else if (action.equals(Intent.ACTION_USER_PRESENT)) {
			// On Screen On
			AppWidgetManager appWidgetManager = AppWidgetManager
					.getInstance(context);
			ComponentName thisAppWidget = new ComponentName(
					context.getPackageName(), TimeWidget.class.getName());
			int[] appWidgetIds = appWidgetManager
					.getAppWidgetIds(thisAppWidget);
			onUpdate(context, appWidgetManager, appWidgetIds);
			// Restarts the minute alarm that a screen-off tick may have cancelled, after an
			// immediate refresh of all widgets.
			registerAlarm(context);
		}
	}

	/**
	 * Any exception is printed and swallowed so that logging cannot interrupt broadcast handling.
	 */
	private void CreateLog(Context context, String message) {
		try {
			// Strips the package prefix, so "com.fendazo.aemetweather.TIME_WIDGET_UPDATE_TIME" is
			// logged as "TIME_WIDGET_UPDATE_TIME".
			Log.d("AemetWidget",
					message.replace("com.fendazo.aemetweather.", ""));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void cancelAlarm(Context context) {
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// Cancelling matches because createPendingIntent rebuilds an equal PendingIntent with the
		// same action and request code 0.
		alarmManager.cancel(createPendingIntent(context));
	}

	private void registerAlarm(Context context) {
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		// The first tick falls at the start of the next minute: 10:42:37.250 is truncated to
		// 10:42:00.000 and then advanced to 10:43:00.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.add(Calendar.MINUTE, 1);

		// Clearing the old alarm first leaves a single schedule even when registration repeats on
		// every unlock.
		alarmManager.cancel(createPendingIntent(context));
		// The interval is fifteen minutes divided by 15, which is 60000 ms; RTC does not wake the
		// device.
		alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(),
				AlarmManager.INTERVAL_FIFTEEN_MINUTES / 15,
				createPendingIntent(context));
	}

	private PendingIntent createPendingIntent(Context context) {
		Intent intent = new Intent(TIME_WIDGET_UPDATE_TIME);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		return pendingIntent;
	}
}
