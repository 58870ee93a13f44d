/*
 * Supplies the pages of the forecast pager: there is one page per entry in TAB_TITLES. Each page
 * is a new DailyForecastFragment whose arguments hold the municipality id under the key that
 * ForecastFragment defines and that the page reads back.
 */
package com.fendazo.aemetweather.fragments.forecast;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.fendazo.aemetweather.R;
import com.fendazo.aemetweather.fragments.forecast.daily.DailyForecastFragment;

public class ForecastPagerAdapter extends FragmentPagerAdapter {

    /**
     * Tab titles as string resource ids. The array's length sets the page count, and a page
     * position indexes it to get the title, so a position past its end would throw.
     */
    @StringRes
    private static final int[] TAB_TITLES = new int[]{R.string.forecast_daily};
    private final Context context;
    private final String municipalityId;

    ForecastPagerAdapter(Context context, FragmentManager fm, String municipalityId) {
        super(fm);
        this.context = context;
        this.municipalityId = municipalityId;
    }

    @Override
    public Fragment getItem(int position) {
        // Every position gets a daily page, whatever its value. The fragment manager keeps the
        // pages it has created, so this runs only for a position whose page it does not hold yet.
        Fragment fragment = new DailyForecastFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ForecastFragment.MUNICIPALITY_ID, municipalityId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getResources().getString(TAB_TITLES[position]);
    }

    @Override
    public int getCount() {
        return TAB_TITLES.length;
    }
}
