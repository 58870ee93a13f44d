package com.fendazo.aemetweather;

import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

/**
 * The app under Robolectric (robolectric.properties): WorkManager is the test one before App schedules its
 * work, so the periodic refresh stays queued instead of running on a background thread during a test.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        WorkManagerTestInitHelper.initializeTestWorkManager(this,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        super.onCreate();
    }
}
