/*
 * Writes a province as a document keyed by its id that holds only its name. set replaces any
 * existing fields of that document, and the returned Task is not observed, so the caller gets no
 * result.
 */
package com.fendazo.aemetweather.api;

import com.fendazo.aemetweather.entities.Province;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.HashMap;
import java.util.Map;

public class ProvinceApi {

    private static final String collection = "provinces";

    public static void addProvince(Province province) {
        Map<String, String> data = new HashMap<>();
        data.put("name", province.name);
        FirebaseFirestore.getInstance()
                .collection(collection)
                .document(province.id)
                .set(data);
    }
}
