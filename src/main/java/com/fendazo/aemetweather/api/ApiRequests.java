/*
 * Builds, once per process, one HTTP client and two Retrofit services that share it. It hands out
 * unexecuted Call objects for the daily forecast, the hourly forecast and the provinces list; the
 * caller executes or enqueues each one.
 */
package com.fendazo.aemetweather.api;

import com.fendazo.aemetweather.Importer;
import com.fendazo.aemetweather.api.entities.DailyForecast;

import java.util.List;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

/**
 * The Retrofit set-up of the interfaces in api. simple-xml and Gson each accept every class, so
 * the XML and JSON calls use separate Retrofit instances; strings go through the scalars
 * converter. The system property "aemet.server", when set, sends every request to that server,
 * keeping its path.
 */
public class ApiRequests {

    /**
     * Retrofit requires a base URL that ends in "/"; the interface paths are resolved against it.
     */
    private static final String BASE_URL = "http://www.aemet.es/";

    private static ApiRequests instance;

    private final ForecastApi forecastApi;

    private final ApiServices apiServices;

    private ApiRequests() {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    // Read on every request, so a value set later redirects the calls that follow.
                    // If the value names scheme http, host localhost and port 8080, a request
                    // keeps its path and query and only those three parts change. Any path in the
                    // value is ignored, and HttpUrl.get throws on a malformed value.
                    String server = System.getProperty("aemet.server");
                    if (server != null) {
                        HttpUrl target = HttpUrl.get(server);
                        request = request.newBuilder().url(request.url().newBuilder()
                                .scheme(target.scheme()).host(target.host()).port(target.port()).build()).build();
                    }
                    return chain.proceed(request);
                })
                .build();
        forecastApi = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(client)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(SimpleXmlConverterFactory.createNonStrict())
                .build()
                .create(ForecastApi.class);
        apiServices = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiServices.class);
    }

    /**
     * Synchronized, so concurrent first calls still build only one instance.
     */
    public static synchronized ApiRequests getInstance() {
        if (instance == null) {
            instance = new ApiRequests();
        }
        return instance;
    }

    public Call<DailyForecast> getDailyForecastCall(String id) {
        return forecastApi.getDailyForecast(id);
    }

    public Call<String> getHourlyForecastCall(String id) {
        return forecastApi.getHourlyForecast(id);
    }

    public Call<List<Importer.Province>> getProvincesCall() {
        return apiServices.getProvinces();
    }
}
