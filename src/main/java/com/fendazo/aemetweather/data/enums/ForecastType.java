package com.fendazo.aemetweather.data.enums;

/**
 * Kinds of forecast rows, stored in the forecasts table by constant name.
 */
public enum ForecastType {

    Daily,

    Hourly

}
