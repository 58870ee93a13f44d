/*
 * Room entity for a saved municipality, keyed by the municipality id, holding its names,
 * coordinates and the time its daily forecast was last stamped. It can be built from a
 * Municipality, exposes a URI built from its key, and decides when the daily forecast counts as
 * stale.
 */
package com.fendazo.aemetweather.data.entities;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.fendazo.aemetweather.entities.Municipality;

import java.util.Calendar;
import java.util.Date;

@Entity(tableName = "favorites")
public class Favorite {

    @PrimaryKey
    @NonNull
    public String key;

    public String municipality;

    public String province;

    public Double longitude;

    public Double latitude;

    public Date dailyForecastDate;

    public Favorite() {

    }

    @Ignore
    public Favorite(Municipality municipality) {
        // The municipality id becomes the primary key, so the same municipality always maps to the
        // same row.
        this.key = municipality.id;
        this.municipality = municipality.name;
        this.province = municipality.province.name;
        this.latitude = municipality.position.getLatitude();
        this.longitude = municipality.position.getLongitude();
    }

    /**
     * Appends the key unescaped to a fixed base.
     */
    public String getUriPattern() {
        return "http://aemetweather.local/" + key;
    }

    public Uri getUri() {
        return Uri.parse(getUriPattern());
    }

    public void updateDailyForecast() {
        // Stamping the current time resets the staleness check in mustRefreshDailyForecast.
        this.dailyForecastDate = new Date();
    }

    // The daily forecast is stale once it is older than one minute
    public boolean mustRefreshDailyForecast() {
        if (dailyForecastDate == null) return true;
        Calendar calendar = Calendar.getInstance();
        // Stamped at 10:00:30 and checked at 10:01:00, the cutoff is 10:00:00, so the result is
        // false; checked at 10:01:31, the cutoff is 10:00:31, so the result is true.
        calendar.add(Calendar.MINUTE, -1);
        return dailyForecastDate.before(calendar.getTime());
    }
}
