/*
 * Background work that asks ForecastService to update the stored forecasts and then broadcasts a
 * widget refresh, so widgets redraw after the update call returns.
 */
package com.fendazo.aemetweather.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.fendazo.aemetweather.helpers.IntentsHelper;
import com.fendazo.aemetweather.services.ForecastService;

public class RefreshWorker extends Worker {

    public RefreshWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        ForecastService.updateForecasts(context, true);
        IntentsHelper.refreshWeatherWidgets(context);
        // Success is returned regardless of what the update did.
        return Result.success();
    }

}
