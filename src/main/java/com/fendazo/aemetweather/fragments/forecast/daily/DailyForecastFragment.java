/*
 * Lists the daily forecasts of one municipality and shows when they were last updated.
 * onCreateView wires a RecyclerView to a DailyForecastAdapter and shows the progress loader. It
 * then observes two view model sources for the municipality id in the arguments. The forecast list
 * hides the loader and fills the adapter, and the stored favorite's daily forecast date becomes
 * the update label.
 */
package com.fendazo.aemetweather.fragments.forecast.daily;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fendazo.aemetweather.R;
import com.fendazo.aemetweather.adapters.DailyForecastAdapter;
import com.fendazo.aemetweather.data.entities.Favorite;
import com.fendazo.aemetweather.data.entities.Forecast;
import com.fendazo.aemetweather.fragments.forecast.ForecastFragment;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class DailyForecastFragment extends Fragment {

    private RecyclerView recyclerView;
    private ProgressBar progressLoader;
    private DailyForecastAdapter adapter;
    private TextView updated;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_forecast_daily, container, false);

        recyclerView = root.findViewById(R.id.recycler_view);
        progressLoader = root.findViewById(R.id.progress_loader);
        updated = root.findViewById(R.id.updated);

        // The adapter exists before any data arrives, and showData only replaces its items.
        adapter = new DailyForecastAdapter(requireContext());

        RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // The loader stays until the first forecast list is emitted, even when that list is empty.
        showLoading();
        final DailyForecastViewModel model = new ViewModelProvider(this).get(DailyForecastViewModel.class);
        Bundle arguments = getArguments();
        // The arguments are those set by ForecastPagerAdapter.getItem, which puts the municipality
        // id in every page it creates.
        String municipalityId = arguments.getString(ForecastFragment.MUNICIPALITY_ID);

        // Both observers use the view lifecycle. They are removed when the view is destroyed and
        // registered again on the next onCreateView, so the views bound above are the only ones
        // updated.
        LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();
        model.getForecasts(municipalityId).observe(viewLifecycleOwner, this::showData);

        model.getFavorite(municipalityId).observe(viewLifecycleOwner, this::showLastUpdate);
        return root;
    }

    private void showLoading() {
        progressLoader.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * An empty list still hides the loader and shows the list, with no rows.
     */
    private void showData(List<Forecast> items) {
        progressLoader.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        adapter.setItems(items);
    }

    private void showLastUpdate(Favorite favorite) {
        // Without a stored date, or once the favorite is deleted, the label keeps its text.
        if (favorite != null && favorite.dailyForecastDate != null) {
            Locale locale = Locale.getDefault();
            // The date is formatted in three parts in the default locale. For example, 14:05 on
            // Tuesday the 3rd of March in an English locale gives hour "14:05", day "Tuesday 3"
            // and month "Mar". The update_time string then receives day, month and hour, in that
            // order, as its format arguments.
            SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm", locale);
            String hour = formatTime.format(favorite.dailyForecastDate);
            SimpleDateFormat formatDay = new SimpleDateFormat("EEEE d", locale);
            String day = formatDay.format(favorite.dailyForecastDate);
            SimpleDateFormat formatMonth = new SimpleDateFormat("MMM", locale);
            String month = formatMonth.format(favorite.dailyForecastDate);

            String update = getResources().getString(R.string.update_time, day, month, hour);
            updated.setText(update);
        }
    }
}
