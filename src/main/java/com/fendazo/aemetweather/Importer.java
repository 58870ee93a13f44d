package com.fendazo.aemetweather;

/**
 * Holds the entry of the provinces JSON that ApiServices.getProvinces reads.
 */
public class Importer {

    public static class Province {

        public String id;

        public String name;

    }
}
