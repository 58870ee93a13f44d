/*
 * Room type converters that store WindDirection as its constant name and read it back with
 * Enum.valueOf, so renaming a constant breaks stored rows and a null value throws.
 */
package com.fendazo.aemetweather.data.converters;

import androidx.room.TypeConverter;

import com.fendazo.aemetweather.data.enums.WindDirection;

public class WindDirectionConverter {

    @TypeConverter
    public static WindDirection toWindDirection(String value) {
        return Enum.valueOf(WindDirection.class, value);
    }

    @TypeConverter
    public static String fromWindDirection(WindDirection value) {
        return value.name();
    }
}
