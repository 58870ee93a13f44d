package com.fendazo.aemetweather.data.daos;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;

import com.fendazo.aemetweather.data.entities.Forecast;
import com.fendazo.aemetweather.data.enums.ForecastType;

import java.util.List;

@Dao
public interface ForecastDao {

    @Insert
    void insert(Forecast forecast);

    @Delete
    void delete(Forecast forecast);

    /**
     * Removes every forecast of one favorite, of both types.
     */
    @Query("DELETE FROM forecasts WHERE favoriteKey = :favoriteKey")
    void deleteForecats(String favoriteKey);

    @Query("SELECT * FROM forecasts WHERE favoriteKey = :favoriteKey and type = :type order by id")
    LiveData<List<Forecast>> getForecatsLive(String favoriteKey, ForecastType type);

    /**
     * The Boolean first column is stored as 0 or 1, so first = 1 matches true; the LiveData emits
     * null when no row matches.
     */
    @Query("SELECT * FROM forecasts WHERE favoriteKey = :favoriteKey and type = :type and first = 1 order by id limit 1")
    LiveData<Forecast> getFirstForecastLive(String favoriteKey, ForecastType type);

    @Query("SELECT * FROM forecasts WHERE favoriteKey = :favoriteKey and type = :type and first = 1 order by id limit 1")
    Forecast getFirstForecast(String favoriteKey, ForecastType type);

}
