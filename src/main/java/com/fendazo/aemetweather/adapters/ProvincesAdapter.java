/*
 * Shows provinces in a one-line list: each row is the platform's simple text item filled with the
 * province's Name.
 */
package com.fendazo.aemetweather.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fendazo.aemetweather.entities.Province;

public class ProvincesAdapter extends ArrayAdapter<Province>
{
    public ProvincesAdapter(Context context)
    {
        super(context, android.R.layout.simple_list_item_1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // La fila es un TextView: se muestra el nombre de la provincia
        TextView view = (TextView)super.getView(position, convertView, parent);
        // A null Name gives an empty row.
        view.setText(getItem(position).Name);
        return view;
    }
}
