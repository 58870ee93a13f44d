package com.fendazo.aemetweather.data.enums;

/**
 * Weather state codes of a forecast, stored by constant name through WeatherStateConverter, so
 * renaming or removing any constant makes the stored rows fail to load when Enum.valueOf reads
 * them back.
 */
public enum WeatherState {

    Time11,

    Time11n,

    Time12,

    Time12n,

    Time13,

    Time13n,

    Time14,

    Time15,

    Time16,

    Time17,

    Time23,

    Time23n,

    Time24,

    Time25,

    Time26,

    Time33,

    Time33n,

    Time34,

    Time35,

    Time36,

    Time43,

    Time43n,

    Time44,

    Time45,

    Time46,

    Time51,

    Time51n,

    Time52,

    Time53,

    Time54,

    Time61,

    Time61n,

    Time62,

    Time63,

    Time64,

    Time71,

    Time71n,

    Time72,

    Time73,

    Time74,

    Time81,

    Time82,

    TimeNA

}
