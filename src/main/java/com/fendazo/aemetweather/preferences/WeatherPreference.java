/*
 * Lets the user pick the municipality for one home-screen widget and shows the chosen temperature
 * unit, wind speed unit and refresh interval as summaries. The widget id comes from the launching
 * intent and is appended to the per-widget key, so each widget keeps its own municipality. Typing
 * in the municipality field fires the change listener, which runs a name search and offers the
 * matches in a dialog. The picked entity stays in a field until back is pressed. Back then saves
 * it, makes the next widget update fetch anew when the choice changed, and broadcasts an update
 * for the widget; with nothing picked, it asks before leaving.
 */
package com.fendazo.aemetweather.preferences;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.desandroid.framework.ada.exceptions.AdaFrameworkException;
import com.fendazo.aemetweather.AppPreference;
import com.fendazo.aemetweather.R;
import com.fendazo.aemetweather.adapters.MunicipalitiesAdapter;
import com.fendazo.aemetweather.app.AemetApplication;
import com.fendazo.aemetweather.data.DataContext;
import com.fendazo.aemetweather.entities.Municipality;
import com.fendazo.aemetweather.widgets.WeatherWidget;

public class WeatherPreference extends SherlockPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
	/**
	 * Base of the per-widget key; the widget id is appended, so widget 5 stores its choice under
	 * "municipality5". The bare key is also the key of the search text field on the preference
	 * screen.
	 */
	public static String MUNICIPALITY = "municipality";	
	/**
	 * Stored id meaning no municipality is chosen; for a widget whose key holds this value,
	 * WeatherService skips fetching and draws its error layout.
	 */
	public static Long MUNICIPALITY_DEFAULT = 0L;
	
	private EditTextPreference municipalityEditor;
	private ListPreference temperatureUnitEditor;
	private ListPreference windSpeedUnitEditor;
	private ListPreference refreshIntervalEditor;
	
	private DataContext data;
	/**
	 * Municipality picked in the search dialog or loaded for this widget; null means none, and it
	 * reaches storage only through SaveAppWidgetPreferences on back.
	 */
	private Municipality municipality;
	/**
	 * One-shot flag set just before the dialog clears the search field; that clear writes the
	 * preference again, and the flag makes the listener swallow the echo instead of starting a new
	 * search with an empty filter.
	 */
	private Boolean ommit;			
	/**
	 * Id of the widget being configured, read from the launching intent; every per-widget key is
	 * suffixed with it.
	 */
	private int appWidgetId;
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);        
        addPreferencesFromResource(R.xml.weather_preference);
        
		// get appWidgetId
		appWidgetId = getIntent().getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
        
        PreferenceScreen ps = getPreferenceScreen();        
        municipalityEditor = (EditTextPreference)ps.findPreference(MUNICIPALITY);        
        temperatureUnitEditor = (ListPreference)ps.findPreference(AppPreference.TEMPERATURE_UNIT);   
        windSpeedUnitEditor = (ListPreference)ps.findPreference(AppPreference.WIND_SPEED_UNIT);
        refreshIntervalEditor = (ListPreference)ps.findPreference(AppPreference.REFRESH_INTERVAL);
       
        AemetApplication app = (AemetApplication)getApplication();
        // Takes the data context from the application and sets this activity as its context before
        // any lookup runs.
        data = app.getDataContext(getApplicationContext());
        data.setContext(this);
        ommit = false;
        
        LoadAppWidgetPreferences();
        RefreshPreferences();
    }
    
    private void LoadAppWidgetPreferences()
    {
        // Default shared preferences
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
		
		// Selected municipality
		Long municipalityValue = preference.getLong(MUNICIPALITY + appWidgetId, MUNICIPALITY_DEFAULT);			
		municipality = null;
		// Zero is the unconfigured default, so no lookup is made; a failed lookup also leaves
		// municipality null and the summary empty.
		if (municipalityValue != 0L)
		{			
			try
			{
				municipality = data.Municipalities.getElementByID(municipalityValue);
			}
			catch (AdaFrameworkException e)
			{
				e.printStackTrace();
			}		
		}
		municipalityEditor.setSummary(municipality == null ? "" : municipality.Name);	
    }
    
    private void SaveAppWidgetPreferences()
    {
        // Default shared preferences
 		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(this);
 		SharedPreferences.Editor editor = preference.edit();
 		
 		// Selected municipality
 		Long municipalityId = (municipality == null ? MUNICIPALITY_DEFAULT : municipality.getID());
 		Long oldMunicipality = preference.getLong(MUNICIPALITY + appWidgetId, MUNICIPALITY_DEFAULT);
 		// Only a changed choice stamps NextUpdate with the current time; the services treat a
 		// cache as fresh only while now is before NextUpdate, so the next update fetches the new
 		// municipality's forecast instead of showing the old cached one.
 		if (!municipalityId.equals(oldMunicipality))
 			editor.putLong("NextUpdate" + appWidgetId, System.currentTimeMillis());
 		editor.putLong(MUNICIPALITY + appWidgetId, municipalityId);

 		// Commit preferences
 		editor.commit();     	
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // Changes are handled only between resume and pause, and the summaries are rebuilt on
        // every return to the screen.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        RefreshPreferences();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }
    
    @Override
    public void onBackPressed()
    {    
    	// With no municipality chosen, leaving needs confirmation; confirming exits without saving
    	// or notifying the widget, and cancelling keeps the screen open.
    	if (municipality == null)
    	{
    		new AlertDialog.Builder(this)
    		.setTitle(R.string.validation)
    		.setMessage(R.string.municipality_empty)
    		.setNegativeButton(android.R.string.no, null)
    		.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
    		{							
				@Override
				public void onClick(DialogInterface arg0, int arg1)
				{
					// Back to base class
					WeatherPreference.super.onBackPressed();											
				}
			})					
			.create().show();
    	}
    	else
    	{
	    	// Save municipality 
	    	SaveAppWidgetPreferences();
	    	
	    	Intent updateIntent = new Intent(this, WeatherWidget.class);
	    	updateIntent.setAction(WeatherWidget.AEMET_WIDGET_WEATHER_UPDATE);
	    	updateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
	    	// The same intent is both the activity result and a broadcast to WeatherWidget
	    	// carrying the update action and this widget id.
	    	setResult(RESULT_OK, updateIntent);
	    	sendBroadcast(updateIntent);
	    	
	    	// Back to base class
	    	super.onBackPressed();
    	}
    }
    
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
    	if (ommit)
    	{
    		ommit = false;
    		return;
    	}
    	
    	if (key.equals(MUNICIPALITY))
    	{
    		// The typed text is matched anywhere in the name, so "vil" becomes the pattern
    		// "%vil%", and results are ordered by name.
    		String Filter = municipalityEditor.getText().trim();
    		try
    		{
    			final MunicipalitiesAdapter adapter = new MunicipalitiesAdapter(this);
    			// The adapter is attached to the set before fill and then backs the dialog list.
    			data.Municipalities.setAdapter(adapter);
    			data.Municipalities.fill("Name LIKE ?", new String[]{"%" + Filter + "%"}, "Name", null, 10);    			

    			new AlertDialog.Builder(this)
    			.setTitle("Busqueda")
    			.setSingleChoiceItems(adapter, 0, new DialogInterface.OnClickListener()
    			{
    				@Override
    				public void onClick(DialogInterface dialog, int which)
    				{
    					ListView list = ((AlertDialog)dialog).getListView();
    					// The checked row of the dialog list gives the chosen entity; the dialog
    					// opens with row 0 checked.
    					municipality = (Municipality)list.getAdapter().getItem(list.getCheckedItemPosition());
    					ommit = true;
    					municipalityEditor.setText("");
    					municipalityEditor.setSummary(municipality.Name);
    					dialog.dismiss();
    				}
    			})
    			.create().show();
    		}
    		catch (AdaFrameworkException e)
    		{
    			e.printStackTrace();
    		}
    	}
        
        // Runs after any key change, unit and interval choices included, and then the application
        // is asked to reload its global preferences.
        RefreshPreferences();  
        
        // Update global preferences
        AemetApplication app = (AemetApplication)getApplication();
        app.loadGlobalPreferences();
    }
    
    private void RefreshPreferences()
    {    	
    	municipalityEditor.setSummary(municipality == null ? "" : municipality.Name);
    	// List summaries show the readable entry of the current value; getEntry returns null when
    	// the value matches no entry.
    	temperatureUnitEditor.setSummary(temperatureUnitEditor.getEntry());
    	windSpeedUnitEditor.setSummary(windSpeedUnitEditor.getEntry());
    	refreshIntervalEditor.setSummary(refreshIntervalEditor.getEntry());
    }
}
