// Stand-in for Cloud Firestore (a small working replacement written for this project; Firestore is not
// served by any registry): an in-memory document store, seeded at first use from the class-path file
// /municipalities.tsv (collections "municipalities" and "provinces").
package com.google.firebase.firestore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {

    private static FirebaseFirestore instance;

    private final Map<String, Map<String, Map<String, Object>>> collections = new HashMap<>();

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
            // The store is held in memory and filled from /municipalities.tsv, unlike Firestore,
            // whose getInstance needs an initialized FirebaseApp and reads data held on a server.
            instance.seed();
        }
        return instance;
    }

    public CollectionReference collection(String name) {
        return new CollectionReference(this, name);
    }

    synchronized Map<String, Map<String, Object>> documents(String collection) {
        return new TreeMap<>(collections.getOrDefault(collection, new TreeMap<>()));
    }

    synchronized Map<String, Object> read(String collection, String id) {
        return collections.getOrDefault(collection, new TreeMap<>()).get(id);
    }

    synchronized void write(String collection, String id, Map<String, Object> data) {
        collections.computeIfAbsent(collection, name -> new TreeMap<>()).put(id, data);
    }

    // Columns: key, name, province_id, province_name, latitude, longitude (first line is the header).
    private void seed() {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                FirebaseFirestore.class.getResourceAsStream("/municipalities.tsv"), StandardCharsets.UTF_8))) {
            reader.readLine();
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.split("\t");
                Map<String, Object> province = new HashMap<>();
                province.put("name", fields[3]);
                Map<String, Object> municipality = new HashMap<>();
                municipality.put("name", fields[1]);
                municipality.put("search", fields[1].toLowerCase(Locale.ROOT));
                municipality.put("province", province);
                municipality.put("position", new GeoPoint(Double.parseDouble(fields[4]), Double.parseDouble(fields[5])));
                write("municipalities", fields[0], municipality);
                write("provinces", fields[2], new HashMap<>(province));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
