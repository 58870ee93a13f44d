package com.fendazo.aemetweather.data.enums;

/**
 * Forecast periods; Time0024, Time0012 and Time0006 count as day-opening in Forecast.isFirst.
 */
public enum TimePeriod {

    Time0024,

    Time0012,

    Time1224,

    Time0006,

    Time0612,

    Time1218,

    Time1824

}
