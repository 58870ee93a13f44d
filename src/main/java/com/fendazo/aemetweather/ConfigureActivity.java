package com.fendazo.aemetweather;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.fendazo.aemetweather.widgets.TimeWidget;

/**
 * Widget configuration screen. It needs EXTRA_APPWIDGET_ID in the launching Intent and returns
 * that id with RESULT_OK so the host keeps the widget.
 */
public class ConfigureActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    
	// Objetos
	private CheckBoxPreference autoRefresh;
	private ListPreference refreshInterval;
	private Preference refreshNow;
	
	// Variables
	int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.configure_preferences);

        // Inicializar el sharedPreference
        PreferenceManager.getDefaultSharedPreferences(this);
        // Writes the XML defaults for keys not yet stored, so autoRefresh and refreshInterval have
        // values before RefreshPreferences reads them.
        PreferenceManager.setDefaultValues(this, R.xml.configure_preferences, true);

        // Recuperar los objetos
        PreferenceScreen ps = getPreferenceScreen();
		autoRefresh = (CheckBoxPreference)ps.findPreference("autoRefresh");
		refreshInterval = (ListPreference)ps.findPreference("refreshInterval");
		refreshNow = ps.findPreference("refreshNow");
		
		// Escuchar el evento click de 'Actualizar ahora'
		refreshNow.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				activateAlarm();
				finish();
				// Returning false leaves the click unconsumed, so the preference's own click
				// handling also runs.
				return false;
			}
		});
		
		RefreshPreferences();
		
		// Intentar recuperar el identificador del widget extraído del Intent con el que se nos llamó
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        if (extras != null) {
            // Without extras the id stays INVALID_APPWIDGET_ID and the next check finishes the
            // screen.
            mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }

        // Si no existe, no podemos continuar
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            // No result is set on this path, so the caller receives the default RESULT_CANCELED.
            finish();
            
        } else {
            // OK, indicar un resultado válido
            Intent resultValue = new Intent();
            resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
            setResult(RESULT_OK, resultValue);
        }
	}
	
	protected void onResume() {
		super.onResume();
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
		// Only a value stored under "refreshNow" closes the screen. Any other key just refreshes
		// the summaries.
		if (key.equals("refreshNow"))
		{
			// Generar una nueva alarma
			activateAlarm();
			finish();
		}
		else
		{
			// Recargar los preferences
			RefreshPreferences();
		}
	}

	// Actualizar los datos de todos los objetos del preference
	private void RefreshPreferences() {
		// AutoRefresh no activado
		if (!autoRefresh.isChecked()) {
			refreshInterval.setEnabled(false);
			refreshInterval.setSummary("Desactivado");
		}
		
		// AutoRefresh activado
		else {
			refreshInterval.setEnabled(true);
			refreshInterval.setSummary(refreshInterval.getEntry());
		}
	}
	
	private void activateAlarm() {
		// Alarma que actualiza el tiempo de este widget: ahora y, con la actualizacion automatica,
		// cada intervalo elegido (en minutos). El id del widget como request code separa las
		// alarmas de cada widget.
		Intent intent = new Intent(this, TimeWidget.class);
		intent.setAction(TimeWidget.TIME_WIDGET_UPDATE_WEATHER);
		intent.putExtra(TimeWidget.WIDGET_ID, mAppWidgetId);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, mAppWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
		if (autoRefresh.isChecked()) {
			long interval = Long.parseLong(refreshInterval.getValue()) * 60 * 1000;
			alarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), interval, pendingIntent);
		} else {
			alarmManager.set(AlarmManager.RTC, System.currentTimeMillis(), pendingIntent);
		}
	}
}
