package com.fendazo.aemetweather.data.enums;

/**
 * Wind direction of a forecast, with None as its own value, stored by name.
 */
public enum WindDirection {

    None,

    North,

    Northeast,

    East,

    Southeast,

    South,

    Southwest,

    West,

    Northwest

}
