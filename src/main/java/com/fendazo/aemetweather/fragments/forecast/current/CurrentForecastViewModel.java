/*
 * Gives the current-forecast screen its data: a LiveData query, taken from the app database
 * singleton, for the first forecast of Daily type for a municipality. The application is kept so
 * that the database can be reached on every call.
 */
package com.fendazo.aemetweather.fragments.forecast.current;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.fendazo.aemetweather.data.AppDatabase;
import com.fendazo.aemetweather.data.entities.Forecast;
import com.fendazo.aemetweather.data.enums.ForecastType;

public class CurrentForecastViewModel extends AndroidViewModel {

    private final Application application;

    public CurrentForecastViewModel(Application application) {
        super(application);
        this.application = application;
    }

    /**
     * Each call returns a new LiveData from the DAO, and nothing is cached in the view model.
     */
    LiveData<Forecast> getFirstForecast(String municipalityId) {
        return AppDatabase.getInstance(application)
                .forecastDao()
                .getFirstForecastLive(municipalityId, ForecastType.Daily);
    }
}
