/*
 * Room entity for one forecast row tied to a favorite, tagged as Daily or Hourly and by time
 * period. It holds the period's bounds and weather readings as nullable boxed values. Its enum
 * fields go through the name-based converters, isFirst derives day starts from the period, and
 * isHidden flags periods that have already ended.
 */
package com.fendazo.aemetweather.data.entities;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.ForeignKey;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.fendazo.aemetweather.data.enums.ForecastType;
import com.fendazo.aemetweather.data.enums.TimePeriod;
import com.fendazo.aemetweather.data.enums.WeatherState;
import com.fendazo.aemetweather.data.enums.WindDirection;

import java.util.Calendar;
import java.util.Date;

/**
 * Deleting a favorite deletes its forecasts. favoriteKey must name an existing favorite.
 */
@Entity(tableName = "forecasts",
        foreignKeys = @ForeignKey(
                entity = Favorite.class,
                parentColumns = "key",
                childColumns = "favoriteKey",
                onDelete = ForeignKey.CASCADE
        ))
public class Forecast {

    /**
     * Boxed Integer, so a null id lets Room autogenerate one on insert.
     */
    @PrimaryKey(autoGenerate = true)
    public Integer id;

    /**
     * Indexed because the foreign key and every ForecastDao query filter on this column.
     */
    @ColumnInfo(index = true)
    public String favoriteKey;

    public ForecastType type;

    public TimePeriod period;

    /**
     * The DAO queries match this stored value; isFirst() computes a similar answer from period but
     * never writes this field.
     */
    public Boolean first;

    public Date sinceDate;

    public Date toDate;

    public WindDirection windDirection;

    public Integer windStreak;

    public Integer windSpeed;

    public Integer maximumTemperature;

    public Integer minimumTemperature;

    public Integer snowAltitude;

    public WeatherState state;

    public Integer currentTemperature;

    public Integer precipitation;

    public Integer thermalSensation;

    public Integer ultraViolet;

    public Integer relativeHumidity;

    // Periods that start at midnight open a new day
    @Ignore
    public boolean isFirst() {
        // A null period throws NullPointerException at this switch.
        switch (period) {
            case Time0024:
            case Time0012:
            case Time0006:
                return true;
            default:
                return false;
        }
    }

    @Ignore
    public boolean isHidden() {
        Date now = Calendar.getInstance().getTime();
        // toDate must be non-null, and a period that ends exactly now is not hidden yet.
        return toDate.before(now);
    }
}
