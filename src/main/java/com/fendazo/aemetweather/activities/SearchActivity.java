/*
 * Runs a municipality search on every text edit and lists the results as "name (province)" rows.
 * Tapping a row stores that municipality as a favorite on an I/O thread. Back on the main thread
 * it then logs the event and asks for a forecast refresh. When opened from a widget, it also
 * points that widget at the new favorite before closing. One CompositeDisposable holds the search
 * and insert subscriptions until onDestroy.
 */
package com.fendazo.aemetweather.activities;

import android.appwidget.AppWidgetManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.fendazo.aemetweather.App;
import com.fendazo.aemetweather.R;
import com.fendazo.aemetweather.api.MunicipalityApi;
import com.fendazo.aemetweather.data.AppDatabase;
import com.fendazo.aemetweather.data.daos.FavoriteDao;
import com.fendazo.aemetweather.data.entities.Favorite;
import com.fendazo.aemetweather.entities.Municipality;
import com.fendazo.aemetweather.helpers.EventsHelper;
import com.fendazo.aemetweather.helpers.IntentsHelper;
import com.fendazo.aemetweather.helpers.PreferencesHelper;
import com.fendazo.aemetweather.helpers.WorkersHelper;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Searches municipalities by the typed text and adds the chosen one to the favorites. Started from
 * a widget (EXTRA_APPWIDGET_ID), the choice also becomes that widget's favorite.
 */
public class SearchActivity extends AppCompatActivity {

    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * Kept in step with the adapter rows, so a click position picks the municipality that row
     * shows. showMunicipalities refills both lists together.
     */
    private final List<Municipality> municipalities = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    /**
     * The subscription of the latest search; only it may still deliver results.
     */
    private Disposable searching;
    private int widgetId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // INVALID_APPWIDGET_ID when the activity was not opened from a widget, which skips the
        // widget steps after adding.
        widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> addFavorite(municipalities.get(position)));

        EditText search = findViewById(R.id.search);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, so typing three letters starts three searches, each one
                // cancelling the one before.
                search(s.toString());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing drops pending searches and inserts, so no callback touches a destroyed
        // activity.
        compositeDisposable.dispose();
    }

    private void search(String text) {
        EventsHelper.search(this, text);
        // Results of an earlier, slower search must not replace those of the latest text.
        if (searching != null) {
            // remove also disposes the subscription, so its results never reach
            // showMunicipalities.
            compositeDisposable.remove(searching);
        }
        searching = MunicipalityApi.filterMunicipalities(text)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showMunicipalities, e -> App.log("search failed " + e));
        compositeDisposable.add(searching);
    }

    private void showMunicipalities(List<Municipality> items) {
        municipalities.clear();
        municipalities.addAll(items);
        adapter.clear();
        for (Municipality municipality : items) {
            // Each result needs a province: a town "A" in province "B" shows as "A (B)".
            adapter.add(municipality.name + " (" + municipality.province.name + ")");
        }
    }

    private void addFavorite(Municipality municipality) {
        // The lookup and insert run on Schedulers.io, and the follow-up steps run on the main
        // thread.
        Disposable disposable = Completable
                .fromAction(() -> {
                    FavoriteDao favoriteDao = AppDatabase.getInstance(this).favoriteDao();
                    // An existing favorite keeps its row and its forecast marker.
                    if (favoriteDao.get(municipality.id) == null) {
                        favoriteDao.insert(new Favorite(municipality));
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    EventsHelper.addCity(this, municipality.id, municipality.name, municipality.province.name);
                    // Runs even when the favorite already existed.
                    WorkersHelper.refreshForecasts(this);
                    if (widgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
                        // Stored for the widgets now, so the widget draws the chosen town before the refresh ends.
                        PreferencesHelper.putFavorite(this, new Favorite(municipality));
                        PreferencesHelper.putFavoriteKey(this, widgetId, municipality.id);
                        IntentsHelper.refreshWeatherWidget(this, widgetId);
                    }
                    // Reached in both cases, after the widget steps when there is a widget.
                    finish();
                });
        compositeDisposable.add(disposable);
    }
}
