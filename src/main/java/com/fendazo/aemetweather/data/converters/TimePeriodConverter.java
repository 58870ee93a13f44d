/*
 * Room type converters that store TimePeriod as its constant name and read it back with
 * Enum.valueOf, so renaming a constant breaks stored rows and a null value throws.
 */
package com.fendazo.aemetweather.data.converters;

import androidx.room.TypeConverter;

import com.fendazo.aemetweather.data.enums.TimePeriod;

public class TimePeriodConverter {

    @TypeConverter
    public static TimePeriod toTimePeriod(String value) {
        return Enum.valueOf(TimePeriod.class, value);
    }

    @TypeConverter
    public static String fromTimePeriod(TimePeriod value) {
        return value.name();
    }
}
