/*
 * Mapping classes for simple-xml: Retrofit's converter fills them from the response, and
 * Day.commit then derives date from the raw fecha text. Numeric fields are boxed, so an absent
 * optional value stays null.
 */
package com.fendazo.aemetweather.api.entities;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Path;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;
import org.simpleframework.xml.core.Commit;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * AEMET's municipality daily forecast (root/prediccion/dia), read non-strictly: only what
 * ForecastService uses is mapped. Each period list holds 7, 3 or 1 entries, in the same order.
 */
@Root(name = "root")
public class DailyForecast {

    @Path("prediccion")
    @ElementList(entry = "dia", inline = true)
    public List<Day> days;

    public static class Day {

        /**
         * Required: a day without fecha fails the whole read.
         */
        @Attribute(name = "fecha")
        private String fecha;

        /**
         * The "fecha" attribute (yyyy-MM-dd) at local midnight.
         */
        public Date date;

        @ElementList(entry = "estado_cielo", inline = true)
        public List<State> states;

        @ElementList(entry = "cota_nieve_prov", inline = true)
        public List<Snow> snows;

        @ElementList(entry = "prob_precipitacion", inline = true)
        public List<Precipitation> precipitations;

        @ElementList(entry = "viento", inline = true)
        public List<Wind> winds;

        /**
         * An absent uv_max leaves ultraviolet null, so callers must check it before unboxing.
         */
        @Element(name = "uv_max", required = false)
        public Integer ultraviolet;

        @Element(name = "temperatura")
        public Temperature temperature;

        /**
         * simple-xml calls this after it has filled the Day's fields, so fecha is already set. A
         * ParseException aborts deserialization, and SimpleDateFormat parses in the device's
         * default time zone.
         */
        @Commit
        private void commit() throws ParseException {
            date = new SimpleDateFormat("yyyy-MM-dd").parse(fecha);
        }
    }

    public static class State {

        @Text(required = false)
        public String value;

        @Attribute(name = "descripcion", required = false)
        public String description;
    }

    public static class Snow {

        @Text(required = false)
        public Integer value;
    }

    public static class Precipitation {

        @Text(required = false)
        public Integer value;

        /**
         * Optional; null when a value has no periodo attribute.
         */
        @Attribute(name = "periodo", required = false)
        public String period;
    }

    public static class Wind {

        @Element(name = "direccion", required = false)
        public String direction;

        @Element(name = "velocidad", required = false)
        public Integer speed;
    }

    public static class Temperature {

        /**
         * minima and maxima are required: a temperatura without either one fails the read.
         */
        @Element(name = "minima")
        public Integer minimum;

        @Element(name = "maxima")
        public Integer maximum;

        /**
         * One value per quarter (hours 06, 12, 18, 24) on the days that have quarters.
         */
        @ElementList(entry = "dato", inline = true, required = false)
        public List<Data> data;
    }

    public static class Data {

        /**
         * Required text, unlike the other value holders: each dato must carry a number.
         */
        @Text
        public Integer value;
    }
}
