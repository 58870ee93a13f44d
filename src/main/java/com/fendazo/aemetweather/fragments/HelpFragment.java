package com.fendazo.aemetweather.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * P&aacute;gina de ayuda: muestra el layout recibido en el argumento "layout"
 */
public class HelpFragment extends Fragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(getArguments().getInt("layout"), container, false);
	}
}
