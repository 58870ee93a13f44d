/*
 * Runs once per process: onCreate reads the wind-speed and temperature units from default shared
 * preferences into static fields and builds the single DataContext that getDataContext hands out.
 * The units stay as read until loadGlobalPreferences is called again, and devMode is only set to
 * false here. An exception in onCreate is printed and leaves data unassigned.
 */
package com.fendazo.aemetweather.app;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fendazo.aemetweather.AppPreference;
import com.fendazo.aemetweather.data.DataContext;

public class AemetApplication  extends Application {

    private static String windSpeedUnit;
    private static String temperatureUnit;
    private static DataContext data;
    private static Boolean devMode;

    @Override
    public void onCreate()
    {
        super.onCreate();

        try
        {
            devMode = false;
            loadGlobalPreferences();
            data = new DataContext(getApplicationContext());
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public DataContext getDataContext(Context context)
    {
        // The one shared instance takes the caller's context, so each call replaces the context
        // set by the previous caller.
        data.setContext(context);
        return  data;
    }

    public void loadGlobalPreferences()
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        windSpeedUnit = sp.getString(AppPreference.WIND_SPEED_UNIT, AppPreference.WIND_SPEED_UNIT_DEFAULT);
        temperatureUnit = sp.getString(AppPreference.TEMPERATURE_UNIT, AppPreference.TEMPERATURE_UNIT_DEFAULT);
    }

    public String getWindSpeedUnit() {
        return windSpeedUnit;
    }

    public String getTemperatureUnit()
    {
        return  temperatureUnit;
    }

    public Boolean getDevMode() {
        return devMode;
    }
}
