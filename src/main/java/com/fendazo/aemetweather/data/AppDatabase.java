/*
 * Room database of favorites and forecasts, opened once per process. The listed converters let
 * Room store the columns whose types are not primitive.
 */
package com.fendazo.aemetweather.data;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import com.fendazo.aemetweather.data.converters.DateConverter;
import com.fendazo.aemetweather.data.converters.ForecastTypeConverter;
import com.fendazo.aemetweather.data.converters.TimePeriodConverter;
import com.fendazo.aemetweather.data.converters.WeatherStateConverter;
import com.fendazo.aemetweather.data.converters.WindDirectionConverter;
import com.fendazo.aemetweather.data.daos.FavoriteDao;
import com.fendazo.aemetweather.data.daos.ForecastDao;
import com.fendazo.aemetweather.data.daos.ForecastDao_Impl;
import com.fendazo.aemetweather.data.entities.Favorite;
import com.fendazo.aemetweather.data.entities.Forecast;

/**
 * Changing either entity's columns needs a higher version and a migration, or Room fails when it
 * opens the database.
 */
@Database(entities = {Favorite.class, Forecast.class}, version = 1)
@TypeConverters({DateConverter.class, ForecastTypeConverter.class, TimePeriodConverter.class,
        WeatherStateConverter.class, WindDirectionConverter.class})
public abstract class AppDatabase extends RoomDatabase {

    private static AppDatabase instance;

    public static synchronized AppDatabase getInstance(Context context) {
        if (instance == null) {
            // The application context keeps this singleton from holding an activity. Room rejects
            // queries on the main thread by default, so callers run DAO work on background
            // threads.
            instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "aemetweather")
                    .build();
        }
        return instance;
    }

    public abstract FavoriteDao favoriteDao();

    // The committed ForecastDao_Impl is the implementation; Room generates none for it.
    public ForecastDao forecastDao() {
        // Returns a new DAO object on each call, all working on the same database.
        return new ForecastDao_Impl(this);
    }
}
