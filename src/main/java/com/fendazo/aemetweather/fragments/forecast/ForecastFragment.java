/*
 * Hosts a tabbed pager for one municipality. The id read from the fragment arguments goes to a
 * ForecastPagerAdapter, whose pages fill the ViewPager, and the TabLayout shows those pages as
 * tabs.
 */
package com.fendazo.aemetweather.fragments.forecast;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.fendazo.aemetweather.R;
import com.google.android.material.tabs.TabLayout;

public class ForecastFragment extends Fragment {

    public static final String MUNICIPALITY_ID = "MUNICIPALITY_ID";

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_forecast, container, false);
        Bundle arguments = getArguments();
        // Without arguments the layout is returned with no adapter set, so the pager and the tabs
        // stay empty.
        if (arguments != null) {
            String municipalityId = arguments.getString(MUNICIPALITY_ID);
            ForecastPagerAdapter adapter = new ForecastPagerAdapter(getContext(), getChildFragmentManager(), municipalityId);
            ViewPager viewPager = root.findViewById(R.id.view_pager);
            viewPager.setAdapter(adapter);
            TabLayout tabs = root.findViewById(R.id.tabs);
            // setupWithViewPager builds the tabs from the adapter's page titles, which is why the
            // adapter is attached to the pager first.
            tabs.setupWithViewPager(viewPager);

        }
        return root;
    }
}
