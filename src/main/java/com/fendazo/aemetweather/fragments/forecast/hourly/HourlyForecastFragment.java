/*
 * Inflates the hourly forecast layout and does nothing else: it reads no arguments, binds no views
 * and observes no data.
 */
package com.fendazo.aemetweather.fragments.forecast.hourly;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.fendazo.aemetweather.R;

public class HourlyForecastFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_forecast_hourly, container, false);
    }
}
