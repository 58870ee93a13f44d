/*
 * Room relation that pairs one favorite row with all of its forecast rows, filled by
 * FavoriteDao.getAllWithForecastsLive.
 */
package com.fendazo.aemetweather.data.relations;

import androidx.room.Embedded;
import androidx.room.Ignore;
import androidx.room.Relation;

import com.fendazo.aemetweather.data.entities.Favorite;
import com.fendazo.aemetweather.data.entities.Forecast;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FavoriteWithForecasts {

    @Embedded
    public Favorite favorite;

    /**
     * Room fills this list from forecasts whose favoriteKey equals the favorite's key, and no
     * ORDER BY fixes its order.
     */
    @Relation(parentColumn = "key", entityColumn = "favoriteKey")
    public List<Forecast> forecasts;

    // First forecast whose period has not ended yet
    @Ignore
    public Forecast currentForecast() {
        // Scans in list order and returns null when the list is empty or every period has ended; a
        // period that ends exactly now counts as ended.
        Date now = Calendar.getInstance().getTime();
        for (Forecast forecast : forecasts) {
            if (forecast.toDate.after(now)) {
                return forecast;
            }
        }
        return null;
    }

}
