/*
 * Schedules background forecast work with WorkManager: an hourly unique periodic refresh, one-off
 * refreshes on demand, and a one-time migration run only when the stored favorites string is
 * non-empty.
 */
package com.fendazo.aemetweather.helpers;

import android.content.Context;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.fendazo.aemetweather.workers.MigrateWorker;
import com.fendazo.aemetweather.workers.RefreshWorker;

import java.util.concurrent.TimeUnit;

public class WorkersHelper {
    private static final String UNIQUE_ID = "RefreshForecasts";

    public static void initializeRefreshWork(Context context) {
        PeriodicWorkRequest request = new PeriodicWorkRequest
                .Builder(RefreshWorker.class, 60, TimeUnit.MINUTES).addTag(UNIQUE_ID)
                .build();

        WorkManager workManager = WorkManager.getInstance(context);
        // REPLACE cancels any existing work named RefreshForecasts and starts a new schedule, so
        // each call restarts the 60-minute period.
        workManager.enqueueUniquePeriodicWork(UNIQUE_ID, ExistingPeriodicWorkPolicy.REPLACE, request);
    }

    public static void initializeMigrateWork(Context context) {
        String favorites = PreferencesHelper.getFavorites(context);

        // getFavorites returns "" when the key is missing, so nothing is queued once the favorites
        // string has been reset.
        if (!favorites.equals("")) {
            WorkManager workManager = WorkManager.getInstance(context);

            OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(MigrateWorker.class).build();
            workManager.enqueue(request);
        }
    }

    public static void refreshForecasts(Context context) {
        WorkManager workManager = WorkManager.getInstance(context);
        refreshForecasts(workManager);
    }

    public static OneTimeWorkRequest refreshForecasts(WorkManager workManager) {
        OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(RefreshWorker.class).build();
        workManager.enqueue(request);

        // The request is returned so callers holding the WorkManager can track it by its id.
        return request;
    }
}
