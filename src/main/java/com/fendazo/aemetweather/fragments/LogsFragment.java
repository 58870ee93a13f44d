/*
 * Builds a list view in code, binds its adapter to the data context's Logs set and fills that set
 * newest first. Each row shows the formatted creation time above the message.
 */
package com.fendazo.aemetweather.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.desandroid.framework.ada.exceptions.AdaFrameworkException;
import com.fendazo.aemetweather.app.AemetApplication;
import com.fendazo.aemetweather.data.DataContext;
import com.fendazo.aemetweather.entities.Log;

import java.text.SimpleDateFormat;

/**
 * P&aacute;gina de logs: fecha y mensaje, los m&aacute;s recientes primero
 */
public class LogsFragment extends Fragment
{
	/** Referencia al contexto de datos */
	private DataContext data;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// final so the anonymous adapter can use it; one formatter per view.
		final SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		ArrayAdapter<Log> adapter = new ArrayAdapter<Log>(getActivity(), android.R.layout.simple_list_item_2, android.R.id.text1)
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				// The base adapter writes each log's toString into text1 and reuses convertView;
				// the next two lines then overwrite both text lines.
				View view = super.getView(position, convertView, parent);
				Log log = getItem(position);
				((TextView)view.findViewById(android.R.id.text1)).setText(formatter.format(log.Created));
				((TextView)view.findViewById(android.R.id.text2)).setText(log.Message);
				return view;
			}
		};
		ListView list = new ListView(getActivity());
		list.setAdapter(adapter);

		// Obtener el DataContext y agregarle el Adapter
		AemetApplication app = (AemetApplication)getActivity().getApplication();
		data = app.getDataContext(getActivity());
		data.Logs.setAdapter(adapter);
		try
		{
			// A failed fill is only printed; the page still returns the list with whatever the
			// adapter holds.
			data.Logs.fill(null, null, "Created DESC");
		}
		catch (AdaFrameworkException e)
		{
			e.printStackTrace();
		}

		return list;
	}
}
