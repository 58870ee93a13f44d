/*
 * Settings screen that loads its preferences from an XML resource and keeps each list preference's
 * summary showing the chosen entry. A change listener is registered in onResume and removed in
 * onPause, so it only fires while the screen is in front. Each change marks the result OK for the
 * caller, refreshes the summaries and asks the application to reload its global settings. The
 * public constants are the preference keys and their default values.
 */
package com.fendazo.aemetweather;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.fendazo.aemetweather.app.AemetApplication;

public class AppPreference extends SherlockPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	// Constantes
	public static String TEMPERATURE_UNIT = "temperatureUnit";
	public static String TEMPERATURE_UNIT_DEFAULT = "1";

	public static String WIND_SPEED_UNIT = "windSpeedUnit";
	public static String WIND_SPEED_UNIT_DEFAULT = "1";
	
	public static String REFRESH_INTERVAL = "refreshInterval";
	public static String REFRESH_INTERVAL_DEFAULT = "120";

	public static String FAVORITES = "favorites";
	public static String FAVORITES_DEFAULT = "";

	public static String VERSION = "version";
	public static String NEW_VERSION = "new_version";
	public static int VERSION_DEFAULT = 0;

	// ListaPreferencias
	private ListPreference temperatureUnit;
	private ListPreference windSpeedUnit;
	private ListPreference refreshInterval;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.app_preferences);

		// Recuperar los objetos
		PreferenceScreen ps = getPreferenceScreen();
		// These keys must name ListPreference entries in the XML. Otherwise the cast fails, or
		// RefreshPreferences later dereferences null.
		temperatureUnit = (ListPreference)ps.findPreference(TEMPERATURE_UNIT);
		windSpeedUnit = (ListPreference)ps.findPreference(WIND_SPEED_UNIT);
		refreshInterval = (ListPreference)ps.findPreference(REFRESH_INTERVAL);

		// Inicializar ActionBar
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	// Manejar el click del botón X
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		switch(item.getItemId()) {
		// Llave arriba
		case android.R.id.home:
			finish();
			handled = true;
			break;
		}

		if (!handled) handled = super.onOptionsItemSelected(item);
		return handled;
	}

	protected void onResume() {
		super.onResume();
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		// onCreate never sets the summaries. This call fills them the first time the screen shows
		// and again after every pause.
		RefreshPreferences();
	}

	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Indicar cambios de configuración pendientes
		setResult(Activity.RESULT_OK);
		// Actualizar el resumen
		RefreshPreferences();
		
		// Recargar variables globales (ApplicationContext)
		AemetApplication app = (AemetApplication) getApplication();
		// The listener runs after the new value is saved, so the application reloads the updated
		// settings.
		app.loadGlobalPreferences();
	}

	private void RefreshPreferences() {
		// getEntry gives the human-readable label of the selected value, not the stored value
		// string.
		temperatureUnit.setSummary(temperatureUnit.getEntry());
		windSpeedUnit.setSummary(windSpeedUnit.getEntry());
		refreshInterval.setSummary(refreshInterval.getEntry());
	}

}
