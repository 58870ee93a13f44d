package com.fendazo.aemetweather.entities;

/**
 * Favorite copies only name from this, not id.
 */
public class Province {

    public String id;

    public String name;

}
