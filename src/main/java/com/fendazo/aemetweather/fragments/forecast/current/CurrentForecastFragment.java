/*
 * Shows one forecast for a municipality as an icon, a temperature and a weather label.
 * onCreateView binds the views and then observes the view model's query for the first Daily
 * forecast of the municipality id taken from the arguments. Each emission goes to showForecast,
 * which turns the forecast state into an icon and a text resource through FormatsHelper.
 */
package com.fendazo.aemetweather.fragments.forecast.current;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.fendazo.aemetweather.R;
import com.fendazo.aemetweather.data.entities.Forecast;
import com.fendazo.aemetweather.fragments.forecast.ForecastFragment;
import com.fendazo.aemetweather.helpers.FormatsHelper;

import java.util.Locale;

public class CurrentForecastFragment extends Fragment {

    private ImageView icon;
    private TextView currentTemperature;
    private TextView weather;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_forecast_current, container, false);

        icon = root.findViewById(R.id.icon);
        currentTemperature = root.findViewById(R.id.temp);
        weather = root.findViewById(R.id.weather);

        showLoading();

        // ViewModelProvider(this) scopes the view model to this fragment, so the same instance
        // survives a configuration change for as long as the fragment does.
        final CurrentForecastViewModel model = new ViewModelProvider(this).get(CurrentForecastViewModel.class);

        Bundle arguments = getArguments();
        // Arguments must be set before the view is created.
        String municipalityId = arguments.getString(ForecastFragment.MUNICIPALITY_ID);
        // Tying the observer to the view lifecycle stops delivery once this view is destroyed, so
        // showForecast only writes to the views bound above.
        model.getFirstForecast(municipalityId).observe(getViewLifecycleOwner(), this::showForecast);
        return root;
    }

    private void showLoading() {

    }

    private void showForecast(Forecast forecast) {
        // Until a daily forecast is stored the query emits null, and the views stay empty.
        if (forecast == null) return;
        // The default locale decides how FormatsHelper formats the temperature number.
        Locale locale = Locale.getDefault();

        icon.setImageResource(FormatsHelper.getIconRes(forecast.state));
        currentTemperature.setText(FormatsHelper.formatTemperature(locale, forecast.currentTemperature));
        weather.setText(FormatsHelper.getStateRes(forecast.state));
    }
}
