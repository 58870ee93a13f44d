/*
 * Room type converters that store WeatherState as its constant name and read it back with
 * Enum.valueOf, so renaming a constant breaks stored rows and a null value throws.
 */
package com.fendazo.aemetweather.data.converters;

import androidx.room.TypeConverter;

import com.fendazo.aemetweather.data.enums.WeatherState;

public class WeatherStateConverter {

    @TypeConverter
    public static WeatherState toWeatherState(String value) {
        return Enum.valueOf(WeatherState.class, value);
    }

    @TypeConverter
    public static String fromWeatherState(WeatherState value) {
        return value.name();
    }
}
