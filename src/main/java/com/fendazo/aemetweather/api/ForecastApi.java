/*
 * Retrofit endpoints for one municipality's forecast: the daily one is parsed into DailyForecast,
 * and the hourly one comes back as raw String text. The id fills in the file name, so id 123 gives
 * /xml/municipios/localidad_123.xml.
 */
package com.fendazo.aemetweather.api;

import com.fendazo.aemetweather.api.entities.DailyForecast;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface ForecastApi {

    @GET("/xml/municipios/localidad_{id}.xml")
    Call<DailyForecast> getDailyForecast(@Path("id") String id);

    @GET("/xml/municipios_h/localidad_h_{id}.xml")
    Call<String> getHourlyForecast(@Path("id") String id);

}
