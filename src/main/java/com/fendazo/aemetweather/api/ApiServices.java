/*
 * Declares a Retrofit call that fetches the province list, parsed into Importer.Province objects;
 * the absolute URL in @GET overrides any base URL.
 */
package com.fendazo.aemetweather.api;

import com.fendazo.aemetweather.Importer;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

public interface ApiServices {

    @GET("http://data-host.example/public/aemet.json")
    Call<List<Importer.Province>> getProvinces();

}
