/*
 * Starts the refresh and migrate background work each time the process starts, gives WorkManager a
 * default configuration, and offers one debug log call for the whole program.
 */
package com.fendazo.aemetweather;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import com.fendazo.aemetweather.app.AemetApplication;
import com.fendazo.aemetweather.helpers.WorkersHelper;

/**
 * The application: the older data context (AemetApplication) plus the program's background work.
 */
public class App extends AemetApplication implements Configuration.Provider {

    private static final String TAG = "AemetWeather";

    @Override
    public void onCreate() {
        super.onCreate();
        WorkersHelper.initializeRefreshWork(this);
        WorkersHelper.initializeMigrateWork(this);
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        // An empty builder gives WorkManager's default settings.
        return new Configuration.Builder().build();
    }

    public static void log(String message) {
        // Debug-level lines under one tag, so they can be filtered in logcat.
        Log.d(TAG, message);
    }
}
