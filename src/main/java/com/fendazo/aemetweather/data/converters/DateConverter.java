/*
 * Room type converters that store java.util.Date as an epoch-millisecond Long column and read it
 * back, passing null straight through both ways.
 */
package com.fendazo.aemetweather.data.converters;

import androidx.room.TypeConverter;

import java.util.Date;

public class DateConverter {

    @TypeConverter
    public static Date toDate(Long dateLong) {
        return dateLong == null ? null : new Date(dateLong);
    }

    @TypeConverter
    public static Long fromDate(Date date) {
        return date == null ? null : date.getTime();
    }

}
