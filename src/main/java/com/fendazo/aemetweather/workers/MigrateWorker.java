/*
 * Moves favorites kept as a comma-separated key list in preferences into the database. doWork
 * splits the list and, for each key, blocks while MunicipalityApi looks up the municipality. Each
 * municipality found is logged as an event, inserted as a Favorite unless one with that id already
 * exists, and followed by IntentsHelper.removeFavorite with the no-favorite key and a forecast
 * refresh. The old list is reset afterwards and the work always reports success.
 */
package com.fendazo.aemetweather.workers;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.fendazo.aemetweather.api.MunicipalityApi;
import com.fendazo.aemetweather.data.AppDatabase;
import com.fendazo.aemetweather.data.entities.Favorite;
import com.fendazo.aemetweather.entities.Municipality;
import com.fendazo.aemetweather.helpers.EventsHelper;
import com.fendazo.aemetweather.helpers.IntentsHelper;
import com.fendazo.aemetweather.helpers.PreferencesHelper;
import com.fendazo.aemetweather.helpers.WorkersHelper;
import com.fendazo.aemetweather.widgets.WeatherWidget;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class MigrateWorker extends Worker {

    public MigrateWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {

        Context context = getApplicationContext();

        try {
            String favorites = PreferencesHelper.getFavorites(context);

            // Without this check, splitting an empty string would yield one empty key and a
            // needless lookup.
            if (!favorites.equals("")) {
                for (String favorite : favorites.split(",")) {
                    addFavorite(favorite);
                }
            }
        } finally {
            // The old list is cleared even if a lookup throws, so failed keys are not retried.
            // Each lookup has ended, and its favorite is saved, before this reset.
            PreferencesHelper.resetFavorites(context);
        }

        // Success is returned even when lookups failed, so the work is not retried.
        return Result.success();
    }

    private void addFavorite(String key) {
        Observer<Municipality> observer = new Observer<Municipality>() {

            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(Municipality municipality) {
                // Calls the Municipality overload below, not this method again.
                addFavorite(municipality);
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        };

        // blockingSubscribe returns once the lookup ends, and onError drops failures silently.
        // Results are delivered on the worker's thread, which is where the database calls below run.
        MunicipalityApi.getMunicipality(key).blockingSubscribe(observer);
    }

    private void addFavorite(Municipality municipality) {
        Context context = getApplicationContext();

        EventsHelper.addCity(context, municipality.id, municipality.name, municipality.province.name);

        AppDatabase db = AppDatabase.getInstance(context);
        // Looking up by id first keeps a rerun or a repeated key from inserting the same
        // municipality twice.
        Favorite favorite = db.favoriteDao().get(municipality.id);

        if (favorite == null) {
            favorite = new Favorite(municipality);
            db.favoriteDao().insert(favorite);
        }

        // Runs once per migrated municipality, so a list of three keys triggers three forecast
        // refreshes.
        IntentsHelper.removeFavorite(context, WeatherWidget.NO_FAVORITE_KEY);
        WorkersHelper.refreshForecasts(context);
    }

}
