/*
 * Holds the home screen's list of favorites joined with their forecasts. The LiveData is fetched
 * once, in the constructor, and getFavorites returns that same instance every time. A recreated
 * view therefore observes the existing query instead of starting a new one.
 */
package com.fendazo.aemetweather.fragments.home;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.fendazo.aemetweather.data.AppDatabase;
import com.fendazo.aemetweather.data.relations.FavoriteWithForecasts;

import java.util.List;

public class HomeViewModel extends AndroidViewModel {

    private final LiveData<List<FavoriteWithForecasts>> favorites;

    public HomeViewModel(Application application) {
        super(application);
        favorites = AppDatabase.getInstance(application)
                .favoriteDao()
                .getAllWithForecastsLive();
    }

    LiveData<List<FavoriteWithForecasts>> getFavorites() {
        return favorites;
    }
}
