/*
 * Shows a list of forecast periods: each row holds the weather for one period, and the first row
 * of each day also shows a day header with the date, UV index and minimum and maximum
 * temperatures. The constructor fixes the locale, date pattern and units once. setItems swaps in
 * the list. onBindViewHolder turns each Forecast into text and icons through the FormatsHelper
 * functions and shows or hides the optional parts row by row.
 */
package com.fendazo.aemetweather.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fendazo.aemetweather.R;
import com.fendazo.aemetweather.data.entities.Forecast;
import com.fendazo.aemetweather.helpers.PreferencesHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static com.fendazo.aemetweather.helpers.FormatsHelper.formatPrecipitation;
import static com.fendazo.aemetweather.helpers.FormatsHelper.formatSnow;
import static com.fendazo.aemetweather.helpers.FormatsHelper.formatTemperature;
import static com.fendazo.aemetweather.helpers.FormatsHelper.formatUltraViolet;
import static com.fendazo.aemetweather.helpers.FormatsHelper.formatWind;
import static com.fendazo.aemetweather.helpers.FormatsHelper.getIconRes;
import static com.fendazo.aemetweather.helpers.FormatsHelper.getPeriodRes;
import static com.fendazo.aemetweather.helpers.FormatsHelper.getStateRes;

// RecyclerView adapter to display a list of daily forecast
public class DailyForecastAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the row's views, found once per inflated row so that binding never searches the view
     * tree again; day is the container of the header section that is toggled per row.
     */
    private static class DailyForecastViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout day;
        private final TextView date;
        private final TextView ultraViolet;
        private final TextView minimumTemperature;
        private final TextView maximumTemperature;
        private final TextView state;
        private final TextView temperature;
        private final TextView precipitation;
        private final TextView wind;
        private final TextView snow;
        private final ImageView icon;
        private final TextView time;

        private DailyForecastViewHolder(View view) {
            super(view);
            day = view.findViewById(R.id.day);
            date = view.findViewById(R.id.date);
            ultraViolet = view.findViewById(R.id.uv);
            minimumTemperature = view.findViewById(R.id.min);
            maximumTemperature = view.findViewById(R.id.max);
            state = view.findViewById(R.id.state);
            temperature = view.findViewById(R.id.temp);
            precipitation = view.findViewById(R.id.water);
            wind = view.findViewById(R.id.wind);
            snow = view.findViewById(R.id.snow);
            icon = view.findViewById(R.id.icon);
            time = view.findViewById(R.id.time);
        }
    }

    /**
     * With the pattern "EEEE d MMM" a date prints as full weekday, day of month and short month
     * name, for example "Monday 5 Mar" under an English locale.
     */
    private final SimpleDateFormat dateFormatter;
    private final Resources resources;
    /**
     * The locale and both units are read only once, so a change in system language or unit
     * preference shows only in a newly built adapter.
     */
    private final Locale locale = Locale.getDefault();
    private final String temperatureUnit;
    private final String windUnit;

    /**
     * Starts empty, so the list shows no rows until setItems is called.
     */
    private List<Forecast> items = new ArrayList<>();

    // Constructor builds the date formatter for the default locale and reads
    // the temperature and wind speed units from preferences
    public DailyForecastAdapter(Context context) {
        resources = context.getResources();
        dateFormatter = new SimpleDateFormat("EEEE d MMM", locale);
        temperatureUnit = PreferencesHelper.getTemperatureUnit(context);
        windUnit = PreferencesHelper.getWindSpeedUnit(context);
    }

    // Create a daily view holder
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attach set to false gives the row the parent's layout params and
        // leaves adding the view to RecyclerView.
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_daily, parent, false);
        return new DailyForecastViewHolder(view);
    }

    // Bind forecast and view holder
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Forecast item = items.get(position);
        DailyForecastViewHolder vh = (DailyForecastViewHolder) holder;
        // Row 0 gets a header even when its item is not marked first, so the list always opens
        // with a date. For items [day A morning (first), day A afternoon, day B morning (first)],
        // headers appear on rows 0 and 2 only.
        if (position == 0 || item.isFirst()) {
            vh.day.setVisibility(View.VISIBLE);
            vh.date.setText(dateFormatter.format(item.sinceDate));
            if (item.ultraViolet != null) {
                vh.ultraViolet.setVisibility(View.VISIBLE);
                vh.ultraViolet.setText(formatUltraViolet(locale, item.ultraViolet));
            } else {
                // GONE removes the UV label from the layout, unlike the INVISIBLE used for the
                // fields below.
                vh.ultraViolet.setVisibility(View.GONE);
            }
            vh.minimumTemperature.setText(formatTemperature(locale, item.minimumTemperature, temperatureUnit));
            vh.maximumTemperature.setText(formatTemperature(locale, item.maximumTemperature, temperatureUnit));
        } else {
            // Hiding the whole header is enough: its inner views may keep stale text from a
            // recycled row, but none of it is visible.
            vh.day.setVisibility(View.GONE);
        }
        vh.state.setText(getStateRes(item.state));
        if (item.currentTemperature != null) {
            vh.temperature.setVisibility(View.VISIBLE);
            vh.temperature.setText(formatTemperature(locale, item.currentTemperature, temperatureUnit));
        } else {
            // INVISIBLE keeps the temperature's space, so the other columns stay in place across
            // rows with and without a value; the snow field does the same.
            vh.temperature.setVisibility(View.INVISIBLE);
        }
        vh.precipitation.setText(formatPrecipitation(locale, item.precipitation));
        if (item.snowAltitude != null) {
            vh.snow.setVisibility(View.VISIBLE);
            vh.snow.setText(formatSnow(locale, item.snowAltitude));
        } else {
            vh.snow.setVisibility(View.INVISIBLE);
        }
        vh.wind.setText(formatWind(resources, item.windSpeed, item.windDirection, windUnit));
        vh.time.setText(getPeriodRes(item.period));
        vh.icon.setImageResource(getIconRes(item.state));
    }

    // Returns the number of forecasts
    @Override
    public int getItemCount() {
        return items.size();
    }

    // Set daily forecast list
    @SuppressLint("NotifyDataSetChanged")
    public void setItems(List<Forecast> items) {
        // The list reference is kept as given, not copied, so later changes by the caller show
        // after the next rebind; notifyDataSetChanged redraws every row because no per-item diff
        // is computed.
        this.items = items;
        notifyDataSetChanged();
    }
}
