/*
 * Wraps Firestore reads of the municipalities collection in RxJava Observables: one lookup by
 * document id and a prefix search by name. Each Observable starts its query when it is subscribed.
 * The Firestore completion listener then emits the result or an error, followed by completion.
 */
package com.fendazo.aemetweather.api;

import com.fendazo.aemetweather.entities.Municipality;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

public class MunicipalityApi {

    private static final String collection = "municipalities";

    /**
     * For a document that does not exist, toObject gives null, and the stream then completes
     * without emitting any item.
     */
    public static Observable<Municipality> getMunicipality(final String id) {
        return Observable.create(emitter -> FirebaseFirestore.getInstance()
                .collection(collection)
                .document(id)
                .get().addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        DocumentSnapshot document = task.getResult();
                        Municipality municipality = document.toObject(Municipality.class);
                        if (municipality != null) {
                            // The document id is copied into id after mapping, so the Municipality
                            // carries the key that was used to look it up.
                            municipality.id = document.getId();
                            emitter.onNext(municipality);
                        }
                    } else {
                        emitter.onError(task.getException());
                    }
                    emitter.onComplete();
                }));
    }

    public static Observable<List<Municipality>> filterMunicipalities(final String search) {
        return Observable.create(emitter -> {
            // An empty search emits an empty list at once and completes without querying
            // Firestore.
            if (search.equals("")) {
                emitter.onNext(new ArrayList<>());
                emitter.onComplete();
                return;
            }
            // Prefix search: matches every "search" value between the text and the text followed by U+F8FF
            String lower = search.toLowerCase();
            // For "mad" the range runs from "mad" inclusive to "mad" + U+F8FF exclusive, so names going on
            // with "z" or an accented letter match too. The stored "search" field is compared with the
            // lowercased text.
            String higher = lower + "\uf8ff";
            FirebaseFirestore.getInstance()
                    .collection(collection)
                    .orderBy("search")
                    .whereGreaterThanOrEqualTo("search", lower)
                    .whereLessThan("search", higher)
                    .limit(10)
                    .get().addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            List<Municipality> municipalities = new ArrayList<>();
                            QuerySnapshot documents = task.getResult();
                            if (documents != null) {
                                for (QueryDocumentSnapshot document : documents) {
                                    Municipality municipality = document.toObject(Municipality.class);
                                    // Each result gets its document id in the same way as in
                                    // getMunicipality.
                                    municipality.id = document.getId();
                                    municipalities.add(municipality);
                                }
                                // The whole result set is emitted as one list, which is empty when
                                // nothing matches.
                                emitter.onNext(municipalities);
                            }
                        } else {
                            emitter.onError(task.getException());
                        }
                        emitter.onComplete();
                    });
        });
    }
}
