/*
 * Shows a multi-day weather forecast for one municipality, chosen either by an id from the
 * launching intent or, when that id is 0, by one network location fix. onCreate and
 * onActivityResult choose between locateMunicipality and an AsyncProcess run. That task resolves
 * the municipality once and keeps it in a field, then fetches and reads the forecast off the main
 * thread. It then posts ShowForecast to the UI thread, which inflates a header view per day and a
 * row per period. The loading flag and the municipality field decide which action-bar items
 * appear, and showLayouts switches between the forecast scroll view and three error panels.
 */
package com.fendazo.aemetweather;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.desandroid.framework.ada.exceptions.AdaFrameworkException;
import com.fendazo.aemetweather.app.AemetApplication;
import com.fendazo.aemetweather.data.DataContext;
import com.fendazo.aemetweather.entities.DayForecast;
import com.fendazo.aemetweather.entities.Forecast;
import com.fendazo.aemetweather.entities.Municipality;
import com.fendazo.aemetweather.entities.PeriodForecast;
import com.fendazo.aemetweather.exceptions.ConnectivityException;
import com.fendazo.aemetweather.exceptions.NetworkException;

import java.text.SimpleDateFormat;
import java.util.List;

public class WeatherActivity extends SherlockFragmentActivity {

	/**
	 * Request code for the location settings screen opened by btnGPS; onActivityResult retries the
	 * lookup when it comes back.
	 */
	private static final int REQUEST_SETTINGS = 1;

	private DataContext data;
	/**
	 * A value of 0 means the municipality must be found from the device location instead of loaded
	 * by id.
	 */
	private Long id;
	/**
	 * Resolved only while null, so later refreshes and retries reuse the same municipality without
	 * locating or loading it again.
	 */
	private Municipality municipality;
	private Forecast forecast;
	/**
	 * Set by onPreExecute and cleared by onPostExecute, so the favorite and refresh items stay
	 * hidden while a run is in flight.
	 */
	private Boolean loading;
	/**
	 * Written by the location listener and read by doInBackground when id is 0.
	 */
	private Location location;
	private LinearLayout layout;
	/**
	 * Kept in a field so onDestroy can stop updates if the screen closes before the first fix
	 * arrives.
	 */
	private LocationListener locationListener;

	private MenuItem favoriteMenu;
	private MenuItem refreshMenu;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		

		// Action bar
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		// The indeterminate progress feature has to be requested before the content view is set,
		// which is why that call comes first.
		super.setContentView(R.layout.activity_weather);
		layout = (LinearLayout) findViewById(R.id.forecasts);

		// ID
		this.id = getIntent().getExtras().getLong("id");

		// Data context
		AemetApplication app = (AemetApplication) getApplication();
		data = app.getDataContext(this);

		// Forecast info
		if (this.id == 0L) {
			// No id was passed, so the forecast waits until a location fix starts AsyncProcess.
			locateMunicipality();
		} else {
			// The false flag reaches GetForecast as params[0]; the refresh item and the retry
			// button pass true instead.
			new AsyncProcess().execute(false);
		}

		// Action bar
		ActionBar bar = getSupportActionBar();
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setTitle(R.string.forecast);		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 1 and 2 are the values onOptionsItemSelected matches to toggle the favorite or
		// refresh.
		this.favoriteMenu = menu.add(0, 1, 0, R.string.favorite);
		this.favoriteMenu.setIcon(R.drawable.action_favorite_off).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		this.refreshMenu = menu.add(0, 2, 0, R.string.refresh);
		this.refreshMenu.setIcon(R.drawable.action_refresh).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Both items are shown only once a municipality is known and no task is running.
		Boolean visible = this.municipality != null && !this.loading;

		// Favorite
		this.favoriteMenu.setEnabled(visible).setVisible(visible);
		if (visible && this.municipality.Favorite) {
			this.favoriteMenu.setIcon(R.drawable.action_favorite_on);
		} else {
			this.favoriteMenu.setIcon(R.drawable.action_favorite_off);
		}

		this.refreshMenu.setEnabled(visible).setVisible(visible);

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
		} else if (id == 1) {
			try {
				// Flips the favorite flag and saves the entity. RESULT_OK tells the launching
				// screen that something changed. A failed save is only logged, but the flag stays
				// flipped in memory.
				this.municipality.Favorite = !this.municipality.Favorite;
				// Marcamos la entidad como modificada
				this.municipality.setStatus(2);
				this.data.Municipalities.save(this.municipality);
				setResult(RESULT_OK);
			} catch (AdaFrameworkException e) {
				e.printStackTrace();
			}
			// Re-runs onPrepareOptionsMenu so the star icon matches the new favorite value.
			this.supportInvalidateOptionsMenu();
		} else if (id == 2) {
			new AsyncProcess().execute(true);
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	protected void onDestroy() {
		// A screen left before the first fix stops the updates it asked for.
		if (locationListener != null)
			((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Coming back from the location settings screen repeats the same choice onCreate made, so
		// turning the provider on resumes the lookup.
		if (requestCode == REQUEST_SETTINGS) {
			if (this.id == 0L) {
				locateMunicipality();
			} else {
				new AsyncProcess().execute(false);
			}
		}
	}

	/**
	 * Asks for updates only from the network provider. If that provider is off, it hides the
	 * progress indicator and shows the location error panel, whose button opens the settings
	 * screen.
	 */
	private void locateMunicipality() {
		// Mostramos un indicador
		setSupportProgressBarIndeterminateVisibility(true);

		// Quitamos todo lo anterior
		showLayouts(true, View.VISIBLE, View.GONE, View.GONE, View.GONE);

		// Buscamos
		final LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			locationListener = new LocationListener() {
				@Override
				public void onLocationChanged(Location loc) {
					location = loc;
					// One-shot listener: it unregisters on the first fix and hands over to
					// AsyncProcess, which reads the location field.
					locationManager.removeUpdates(this);
					new AsyncProcess().execute(false);
				}

				public void onProviderDisabled(String provider) {
				}

				public void onProviderEnabled(String provider) {
				}

				public void onStatusChanged(String provider, int status, Bundle extras) {
				}
			};

			// A minimum time and distance of 0 ask for fixes as often as the provider gives them,
			// but the listener removes itself after the first.
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0,
					locationListener);
		} else {
			setSupportProgressBarIndeterminateVisibility(false);
			showLayouts(true, View.GONE, View.VISIBLE, View.GONE, View.GONE);
		}
	}

	/**
	 * Has the View-argument signature of a click handler. Returns through onActivityResult with
	 * REQUEST_SETTINGS; if no activity can handle the intent, the exception is only printed.
	 */
	public void btnGPS(View v) {
		try {
			Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			startActivityForResult(settingsIntent, REQUEST_SETTINGS);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void btnRetry(View v) {
		// Forces the true flag so the retry behaves like the refresh item rather than the first
		// load.
		new AsyncProcess().execute(true);
	}

	public void btnSettings(View v) {
		try {
			Intent settingsIntent = new Intent(Settings.ACTION_SETTINGS);
			startActivity(settingsIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends views to the forecasts layout without clearing it. Clearing relies on showLayouts,
	 * called in onPreExecute, having removed the previous run's views before this runs.
	 */
	private void ShowForecast(List<DayForecast> days) {
		// Inflater para control
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		String windSpeedUnit = sp.getString(AppPreference.WIND_SPEED_UNIT,
				AppPreference.WIND_SPEED_UNIT_DEFAULT);
		String temperatureUnit = sp.getString(AppPreference.TEMPERATURE_UNIT,
				AppPreference.TEMPERATURE_UNIT_DEFAULT);

		// Por cada dia
		for (DayForecast day : days) {
			// Layout
			View day_layout = inflater.inflate(R.layout.control_day, this.layout, false);

			// Fecha
			TextView dayview = (TextView) day_layout.findViewById(R.id.day);
			// Formats in the default locale as full weekday, two-digit day and short month, for
			// example "Monday 05 Mar".
			SimpleDateFormat formatDate = new SimpleDateFormat("EEEE dd MMM");
			dayview.setText(formatDate.format(day.Day));

			// Indice UV
			if (day.UV == null) {
				// With no UV value only the UV logo is cleared; the UV text view keeps whatever
				// the layout set.
				ImageView uv = (ImageView) day_layout.findViewById(R.id.logo_uv);
				uv.setImageDrawable(null);
			} else {
				TextView uv = (TextView) day_layout.findViewById(R.id.uv);
				uv.setText(day.getUVString());
			}

			// Temperatura minima diaria
			TextView min = (TextView) day_layout.findViewById(R.id.min);
			min.setText(day.getMinTemperatureString(temperatureUnit));

			// Temperatura maxima diaria
			TextView max = (TextView) day_layout.findViewById(R.id.max);
			max.setText(day.getMaxTemperatureString(temperatureUnit));

			// Añadimos cabecera
			this.layout.addView(day_layout);

			// Por cada periodo dentro del dia
			for (PeriodForecast period : day.PeriodForecasts) {
				// Layout
				View view = inflater.inflate(R.layout.control_period, this.layout, false);

				// Icono
				LinearLayout icon = (LinearLayout) view.findViewById(R.id.icon);
				// The period icon is decoded into a background drawable whose gravity keeps it at
				// the right edge instead of stretched across the row.
				Bitmap bmp = BitmapFactory.decodeResource(getResources(), period.getIconResource());
				BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bmp);
				bitmapDrawable.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);// Derecha y centrado vertical
				icon.setBackgroundDrawable(bitmapDrawable);

				// Temperatura
				TextView temp = (TextView) view.findViewById(R.id.temp);
				// A null temperature leaves the text view as inflated.
				if (period.Temperature != null) {
					temp.setText(period.getTemperatureString(temperatureUnit));
				}

				// Rango
				TextView range = (TextView) view.findViewById(R.id.range);
				range.setText(period.getRangeResource());

				// Estado
				TextView state = (TextView) view.findViewById(R.id.state);
				state.setText(period.getStateResource());

				// Precipitacion
				TextView water = (TextView) view.findViewById(R.id.water);
				water.setText(period.getPrecipitationString());

				// Viento
				ImageView direction = (ImageView) view.findViewById(R.id.direction);
				direction.setImageResource(period.getWindResource());
				TextView wind = (TextView) view.findViewById(R.id.wind);
				wind.setText(period.getWindSpeedString(windSpeedUnit));

				// Nieve
				if (period.Snow == null) {
					ImageView snow = (ImageView) view.findViewById(R.id.logo);
					snow.setImageDrawable(null);
				} else {
					TextView snow = (TextView) view.findViewById(R.id.snow);
					snow.setText(period.getSnowString());
				}

				// Lo agregamos a la lista
				this.layout.addView(view);
			}
		}
	}

	/**
	 * Takes one Boolean, the flag passed on to GetForecast. Each run clears the screen, loads the
	 * data and then restores the menu.
	 */
	private class AsyncProcess extends AsyncTask<Boolean, Void, Void> {
		@Override
		protected void onPreExecute() {
			loading = true;
			// Mostramos un indicador
			setSupportProgressBarIndeterminateVisibility(true);
			// Ocultamos las opciones
			supportInvalidateOptionsMenu();

			// Quitamos todo lo anterior
			showLayouts(true, View.VISIBLE, View.GONE, View.GONE, View.GONE);
		}

		@Override
		protected Void doInBackground(Boolean... params) {
			try {
				// Municipio
				if (municipality == null) {
					if (id == 0L) {
						// Uses the fix stored by the location listener; this branch runs only when
						// the screen was opened without an id.
						municipality = data.Locate(location);
					} else {
						municipality = data.Municipalities.getElementByID(id);
					}
				}

				// Obtenemos y leemos las predicciones
				forecast = data.GetForecast(municipality, params[0]);
				final List<DayForecast> days = forecast.ReadForecast();

				// Las mostramos
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Municipio
						if (municipality != null) {
							getSupportActionBar().setSubtitle(municipality.Name);
						}

						// Forecast
						ShowForecast(days);

						// Datos obsoletos
						if (forecast.Old) {
							TextView text = (TextView) findViewById(R.id.update_error);
							text.setVisibility(View.VISIBLE);
						} else {
							String hour = new SimpleDateFormat("HH:mm").format(forecast.LastUpdate);
							String day = new SimpleDateFormat("EEE dd").format(forecast.LastUpdate);
							String month = new SimpleDateFormat("MMMM").format(forecast.LastUpdate);
							String message = getResources().getString(R.string.update_time, day,
									month, hour);
							TextView text = (TextView) findViewById(R.id.update_time);
							text.setText(message);
							text.setVisibility(View.VISIBLE);
						}
					}
				});
			} catch (ConnectivityException e) {
				// No hay red o no tenemos conexion
				showLayouts(true, View.GONE, View.GONE, View.VISIBLE, View.GONE);
			} catch (NetworkException e) {
				// No podemos conectar con el servidor
				showLayouts(true, View.GONE, View.GONE, View.GONE, View.VISIBLE);
			} catch (Exception e) {
				// Error generico
				showLayouts(true, View.GONE, View.GONE, View.GONE, View.VISIBLE);
			}

			// Every exception ends here with an error panel shown, so onPostExecute always runs
			// and clears the loading state.
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread after doInBackground, also after a failure, so the progress
			// indicator is hidden and the menu items return.
			loading = false;
			// Ocultamos el indicador
			setSupportProgressBarIndeterminateVisibility(false);
			// Mostramos los opciones
			supportInvalidateOptionsMenu();
		}
	}

	/**
	 * Posts its work to the UI thread so doInBackground can call it directly. Every call hides
	 * both update labels, and the success runnable shows the right one again later.
	 */
	private void showLayouts(final Boolean removeViews, final int scollVisibility,
			final int locationVisibility, final int connectivityVisibility,
			final int networkVisibility) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (removeViews)
					layout.removeAllViews();
				findViewById(R.id.scroll).setVisibility(scollVisibility);
				findViewById(R.id.error_location).setVisibility(locationVisibility);
				findViewById(R.id.error_connectivity).setVisibility(connectivityVisibility);
				findViewById(R.id.error_network).setVisibility(networkVisibility);
				findViewById(R.id.update_time).setVisibility(View.GONE);
				findViewById(R.id.update_error).setVisibility(View.GONE);
			}
		});
	}
}
