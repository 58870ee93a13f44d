/*
 * Shows each Forecast in a list row with its municipality name and its LastUpdate time. getView
 * reuses the recycled row when the list passes one and inflates item_municipality_forecast
 * otherwise, then fills both text views from the item at that position.
 */
package com.fendazo.aemetweather.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fendazo.aemetweather.R;
import com.fendazo.aemetweather.entities.Forecast;

import java.text.SimpleDateFormat;

public class ForecastsAdapter extends ArrayAdapter<Forecast>{

    public ForecastsAdapter(Context context)
    {
        // Resource id 0 is passed because getView inflates its own row layout instead of letting
        // ArrayAdapter do it.
        super(context, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        if (view == null)
        {
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_municipality_forecast, null);
        }

        Forecast forecast = getItem(position);
        if (forecast != null)
        {
            TextView tvMunicipality = (TextView)view.findViewById(R.id.municipality);
            tvMunicipality.setText(forecast.Municipality.Name);

            // The pattern puts a leading space and brackets around day/month/year and 24-hour
            // time, so the text reads as a suffix after the name.
            SimpleDateFormat formatter = new SimpleDateFormat(" (dd/MM/yyyy HH:mm:ss)");
            String currentTime = formatter.format(forecast.LastUpdate);
            TextView tvDate = (TextView)view.findViewById(R.id.date);
            tvDate.setText(currentTime);
        }

        return view;
    }
}
