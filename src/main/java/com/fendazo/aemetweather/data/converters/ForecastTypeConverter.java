/*
 * Room type converters that store ForecastType as its constant name and read it back with
 * Enum.valueOf, so renaming a constant breaks stored rows and a null value throws.
 */
package com.fendazo.aemetweather.data.converters;

import androidx.room.TypeConverter;

import com.fendazo.aemetweather.data.enums.ForecastType;

public class ForecastTypeConverter {

    @TypeConverter
    public static ForecastType toForecastType(String value) {
        return Enum.valueOf(ForecastType.class, value);
    }

    @TypeConverter
    public static String fromForecastType(ForecastType value) {
        return value.name();
    }
}
