/*
 * Provides the daily-forecast screen's two data sources, each read from the app database singleton
 * on every call. One is the favorite row for a municipality, which carries its last daily update
 * date. The other is the list of Daily forecasts for that municipality.
 */
package com.fendazo.aemetweather.fragments.forecast.daily;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.fendazo.aemetweather.data.AppDatabase;
import com.fendazo.aemetweather.data.entities.Favorite;
import com.fendazo.aemetweather.data.entities.Forecast;
import com.fendazo.aemetweather.data.enums.ForecastType;

import java.util.List;

public class DailyForecastViewModel extends AndroidViewModel {

    private final Application application;

    public DailyForecastViewModel(Application application) {
        super(application);
        this.application = application;
    }

    /**
     * Each call returns a new LiveData. The fragment calls this once per view creation, so the
     * label follows later writes to the favorite row.
     */
    LiveData<Favorite> getFavorite(String municipalityId) {
        return AppDatabase.getInstance(application)
                .favoriteDao()
                .getLive(municipalityId);
    }

    LiveData<List<Forecast>> getForecasts(String municipalityId) {
        return AppDatabase.getInstance(application)
                .forecastDao()
                .getForecatsLive(municipalityId, ForecastType.Daily);
    }
}
