/*
 * Room data-access interface for the favorites table, keyed on the `key` primary key. It offers
 * writes, blocking reads and LiveData reads that emit again whenever the table changes.
 */
package com.fendazo.aemetweather.data.daos;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;

import com.fendazo.aemetweather.data.entities.Favorite;
import com.fendazo.aemetweather.data.relations.FavoriteWithForecasts;

import java.util.List;

@Dao
public interface FavoriteDao {

    /**
     * REPLACE overwrites any existing row with the same key instead of failing, so saving a
     * municipality twice leaves one row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(Favorite favorite);

    @Update
    void update(Favorite favorite);

    @Delete
    void delete(Favorite favorite);

    @Query("SELECT * FROM favorites")
    List<Favorite> getAll();

    @Query("SELECT * FROM favorites")
    LiveData<List<Favorite>> getAllLive();

    @Transaction
    @Query("SELECT * FROM favorites")
    LiveData<List<FavoriteWithForecasts>> getAllWithForecastsLive();

    /**
     * Returns null when no favorite has this key, and Room rejects this blocking call on the main
     * thread unless the database allows it.
     */
    @Query("SELECT * FROM favorites WHERE `key` = :key LIMIT 1")
    Favorite get(String key);

    @Query("SELECT * FROM favorites WHERE `key` = :key LIMIT 1")
    LiveData<Favorite> getLive(String key);

}
