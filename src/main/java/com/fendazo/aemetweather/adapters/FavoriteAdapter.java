/*
 * Lists saved favorite places, each row showing the municipality name and the weather of its
 * current forecast, using the same formatting helpers and units as the daily list. setItems
 * replaces the list, and getItem maps a touched position back to its favorite.
 * RecyclerTouchListener, once added to the RecyclerView, feeds touch events to a GestureDetector.
 * It reports taps and long presses on a row through ClickListener with that row's adapter
 * position.
 */
package com.fendazo.aemetweather.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fendazo.aemetweather.R;
import com.fendazo.aemetweather.data.entities.Forecast;
import com.fendazo.aemetweather.data.relations.FavoriteWithForecasts;
import com.fendazo.aemetweather.helpers.PreferencesHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static com.fendazo.aemetweather.helpers.FormatsHelper.formatPrecipitation;
import static com.fendazo.aemetweather.helpers.FormatsHelper.formatSnow;
import static com.fendazo.aemetweather.helpers.FormatsHelper.formatTemperature;
import static com.fendazo.aemetweather.helpers.FormatsHelper.formatUltraViolet;
import static com.fendazo.aemetweather.helpers.FormatsHelper.formatWind;
import static com.fendazo.aemetweather.helpers.FormatsHelper.getIconRes;
import static com.fendazo.aemetweather.helpers.FormatsHelper.getStateRes;

// RecyclerView adapter to display a list of favorite locations
public class FavoriteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Keeps references to the row's views so each bind reuses them instead of looking them up
     * again.
     */
    private static class FavoriteViewHolder extends RecyclerView.ViewHolder {
        private final TextView municipality;
        private final TextView state;
        private final TextView currentTemperature;
        private final TextView minimumTemperature;
        private final TextView maximumTemperature;
        private final TextView precipitation;
        private final TextView wind;
        private final TextView ultraviolet;
        private final TextView snow;
        private final ImageView icon;

        private FavoriteViewHolder(View view) {
            super(view);
            municipality = view.findViewById(R.id.municipality);
            state = view.findViewById(R.id.state);
            currentTemperature = view.findViewById(R.id.temp);
            minimumTemperature = view.findViewById(R.id.min);
            maximumTemperature = view.findViewById(R.id.max);
            precipitation = view.findViewById(R.id.water);
            wind = view.findViewById(R.id.wind);
            ultraviolet = view.findViewById(R.id.uv);
            snow = view.findViewById(R.id.snow);
            icon = view.findViewById(R.id.icon);
        }
    }

    private final Resources resources;
    private final Locale locale = Locale.getDefault();
    private final String temperatureUnit;
    private final String windUnit;

    /**
     * Empty until setItems is called, so getItemCount is 0 and getItem throws for any position.
     */
    private List<FavoriteWithForecasts> items = new ArrayList<>();

    /**
     * Units come from preferences only here, so rows bound later keep these values even if the
     * preference changes.
     */
    public FavoriteAdapter(Context context) {
        resources = context.getResources();
        temperatureUnit = PreferencesHelper.getTemperatureUnit(context);
        windUnit = PreferencesHelper.getWindSpeedUnit(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_forecast, parent, false);
        return new FavoriteViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FavoriteWithForecasts item = items.get(position);
        FavoriteViewHolder vh = (FavoriteViewHolder) holder;
        vh.municipality.setText(item.favorite.municipality);
        // currentForecast may return null; then the row shows only the municipality name, and the
        // rest is cleared, since a recycled row may still show another favorite's forecast.
        Forecast forecast = item.currentForecast();
        if (forecast != null) {
            vh.state.setText(getStateRes(forecast.state));
            vh.icon.setImageResource(getIconRes(forecast.state));
            vh.currentTemperature.setText(formatTemperature(locale, forecast.currentTemperature, temperatureUnit));
            vh.minimumTemperature.setText(formatTemperature(locale, forecast.minimumTemperature, temperatureUnit));
            vh.maximumTemperature.setText(formatTemperature(locale, forecast.maximumTemperature, temperatureUnit));
            vh.precipitation.setText(formatPrecipitation(locale, forecast.precipitation));
            vh.wind.setText(formatWind(resources, forecast.windSpeed, forecast.windDirection, windUnit));
            vh.ultraviolet.setText(formatUltraViolet(locale, forecast.ultraViolet));
            // Snow altitude is optional; INVISIBLE rather than GONE keeps the row's layout the
            // same whether or not it is shown.
            if (forecast.snowAltitude != null) {
                vh.snow.setVisibility(View.VISIBLE);
                vh.snow.setText(formatSnow(locale, forecast.snowAltitude));
            } else {
                vh.snow.setVisibility(View.INVISIBLE);
            }
        } else {
            for (TextView view : new TextView[]{vh.state, vh.currentTemperature, vh.minimumTemperature,
                    vh.maximumTemperature, vh.precipitation, vh.wind, vh.ultraviolet, vh.snow}) {
                view.setText("");
            }
            vh.icon.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setItems(List<FavoriteWithForecasts> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Positions from RecyclerTouchListener come from getChildAdapterPosition, which yields
     * RecyclerView.NO_POSITION (-1) for a row that is being removed or is not yet laid out;
     * List.get throws for -1, so only 0 to getItemCount() - 1 is accepted.
     */
    public FavoriteWithForecasts getItem(int position) {
        return items.get(position);
    }

    /**
     * Callbacks for a tap and a long press on a row, each given the row view and its adapter
     * position.
     */
    public interface ClickListener {
        void onClick(View view, final int position);
        void onLongClick(View view, int position);
    }

    /**
     * Watches touches on the RecyclerView without consuming them, so scrolling and the rows' own
     * touch handling continue as usual while taps and long presses are reported.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private final FavoriteAdapter.ClickListener clickListener;
        private final GestureDetector gestureDetector;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView,
                                     final FavoriteAdapter.ClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                // Returning true makes the detector's onTouchEvent return true for the up event
                // that ends a single tap, which is the signal onInterceptTouchEvent uses to report
                // a click.
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        clickListener.onLongClick(child, recyclerView.getChildAdapterPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // The checks run left to right, so the detector only sees events that land on a row
            // while a listener is set; a tap is reported on its up event with the row under the
            // finger.
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildAdapterPosition(child));
            }
            // Never claiming the gesture means RecyclerView does not route later events to
            // onTouchEvent below, so that empty body is never needed.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }
}
