/*
 * Keeps three parallel lists indexed by page position: titles, fragment classes and arguments.
 * addTab appends one entry to each list and refreshes the pager, which the constructor has already
 * bound to this adapter.
 */
package com.fendazo.aemetweather.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;

/**
 * P&aacute;ginas de un ViewPager: cada pesta&ntilde;a es un fragment con su t&iacute;tulo y sus argumentos
 */
public class PagesAdapter extends FragmentPagerAdapter
{
	private final FragmentActivity activity;
	private final ArrayList<String> titles = new ArrayList<String>();
	private final ArrayList<Class<?>> classes = new ArrayList<Class<?>>();
	private final ArrayList<Bundle> arguments = new ArrayList<Bundle>();

	public PagesAdapter(FragmentActivity activity, ViewPager viewPager)
	{
		super(activity.getSupportFragmentManager());
		this.activity = activity;
		viewPager.setAdapter(this);
	}

	public void addTab(String title, Class<?> fragmentClass, Bundle args)
	{
		titles.add(title);
		classes.add(fragmentClass);
		arguments.add(args);
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position)
	{
		// Called only when the fragment manager holds no fragment for this position. The class
		// needs a public no-argument constructor, and the stored Bundle becomes its arguments.
		return Fragment.instantiate(activity, classes.get(position).getName(), arguments.get(position));
	}

	@Override
	public int getCount()
	{
		return titles.size();
	}

	@Override
	public CharSequence getPageTitle(int position)
	{
		return titles.get(position);
	}
}
