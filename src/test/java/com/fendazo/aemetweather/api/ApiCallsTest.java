/*
 * Runs the api package against Firestore and StubServer. Municipality lookup and prefix search
 * read the municipalities collection, and a province write is read back straight from Firestore.
 * The Retrofit calls in ApiRequests run synchronously against the stub server, which is started
 * before each test and stopped after it.
 */
package com.fendazo.aemetweather.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fendazo.aemetweather.Importer;
import com.fendazo.aemetweather.api.entities.DailyForecast;
import com.fendazo.aemetweather.entities.Municipality;
import com.fendazo.aemetweather.entities.Province;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.GeoPoint;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Response;
import stubserver.StubServer;

/**
 * The public calls of api/ against the Firestore stand-in and the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiCallsTest {

    @Before
    public void setUp() {
        StubServer.start();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void publicCallsReachTheStoreAndTheServer() throws Exception {
        // blockingFirst waits for the first emitted municipality, whose nested province and
        // GeoPoint position must be filled from the stored document.
        Municipality madrid = MunicipalityApi.getMunicipality("28079").blockingFirst();
        assertEquals("28079", madrid.id);
        assertEquals("Madrid", madrid.name);
        assertEquals("Madrid", madrid.province.name);
        // A double comparison needs a tolerance; 1e-9 leaves room only for floating-point noise.
        assertEquals(40.4168, madrid.position.getLatitude(), 1e-9);
        // An unknown id completes with no item, so count() is 0. An error would make blockingGet
        // throw instead.
        assertEquals(0L, (long) MunicipalityApi.getMunicipality("99999").count().blockingGet());

        // Each expected list fixes both which ids match and the order they come back in.
        assertEquals(List.of("28079"), ids(MunicipalityApi.filterMunicipalities("Mad").blockingFirst()));
        assertEquals(List.of("08101", "28074"), ids(MunicipalityApi.filterMunicipalities("l").blockingFirst()));
        assertEquals(List.of("28074"), ids(MunicipalityApi.filterMunicipalities("Legan").blockingFirst()));
        // An empty query yields an empty list, not every municipality.
        assertTrue(MunicipalityApi.filterMunicipalities("").blockingFirst().isEmpty());

        Province province = new Province();
        province.id = "50";
        province.name = "Zaragoza";
        // The document id is the province id, so the read below finds it under "50".
        ProvinceApi.addProvince(province);
        Province stored = FirebaseFirestore.getInstance().collection("provinces").document("50").get()
                .getResult().toObject(Province.class);
        assertEquals("Zaragoza", stored.name);

        // execute() runs the call on this thread and the body is parsed into Importer.Province
        // objects; the stub answers three, with Madrid first.
        List<Importer.Province> provinces = ApiRequests.getInstance().getProvincesCall().execute().body();
        assertEquals(3, provinces.size());
        assertEquals("28", provinces.get(0).id);
        assertEquals("Madrid", provinces.get(0).name);

        DailyForecast forecast = ApiRequests.getInstance().getDailyForecastCall("28079").execute().body();
        assertEquals(7, forecast.days.size());
        // Formatting both sides as yyyy-MM-dd drops the time of day, so only the first forecast
        // day's local date must equal today.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()),
                new SimpleDateFormat("yyyy-MM-dd").format(forecast.days.get(0).date));
        // The hourly call's body is a raw String, so the check is a substring match on the XML.
        assertTrue(ApiRequests.getInstance().getHourlyForecastCall("28079").execute().body()
                .contains("<nombre>Madrid</nombre>"));
        // Retrofit's execute does not throw on an HTTP error; the status is read from the
        // Response.
        Response<DailyForecast> unknown = ApiRequests.getInstance().getDailyForecastCall("99999").execute();
        assertEquals(404, unknown.code());
    }

    @Test
    public void searchReturnsAtMostTenSortedMatches() {
        // Counting down inserts Zzl (id 99021) first and Zza (id 99010) last. An ascending result
        // therefore has to come from the query, not from insertion order.
        for (int index = 11; index >= 0; index--) {
            Map<String, Object> data = new HashMap<>();
            data.put("name", "Zz" + (char) ('a' + index));
            // The search field is lower case while the query below is "ZZ", so matching must not
            // depend on the query's case.
            data.put("search", "zz" + (char) ('a' + index));
            data.put("position", new GeoPoint(0, 0));
            FirebaseFirestore.getInstance().collection("municipalities").document("990" + (10 + index)).set(data);
        }
        // Twelve documents match, the result is capped at ten, and sorting by name keeps Zza
        // through Zzj.
        List<Municipality> found = MunicipalityApi.filterMunicipalities("ZZ").blockingFirst();
        assertEquals(10, found.size());
        assertEquals("Zza", found.get(0).name);
        assertEquals("Zzj", found.get(9).name);
    }

    /**
     * Keeps the input order, so order assertions on the returned ids stay meaningful.
     */
    private static List<String> ids(List<Municipality> municipalities) {
        List<String> ids = new ArrayList<>();
        for (Municipality municipality : municipalities) {
            ids.add(municipality.id);
        }
        return ids;
    }
}
