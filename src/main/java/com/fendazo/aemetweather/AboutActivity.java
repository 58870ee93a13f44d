/*
 * Shows two swipeable pages, the about text and the version history, inside one ViewPager. Each
 * page is a HelpFragment that receives its layout resource id in an argument bundle. A
 * PagesAdapter holds the pages, and a TitlePageIndicator shows their titles. The up button closes
 * the screen.
 */
package com.fendazo.aemetweather;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.fendazo.aemetweather.adapters.PagesAdapter;
import com.fendazo.aemetweather.fragments.HelpFragment;
import com.viewpagerindicator.TitlePageIndicator;

public class AboutActivity extends SherlockFragmentActivity {

	ViewPager viewPager;
	PagesAdapter pagesAdapter;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
        
        setContentView(R.layout.activity_fragments);   
        
        // Inicialización
        viewPager = (ViewPager) findViewById(R.id.pager);
        // The pager is looked up first because the adapter is constructed with it.
        pagesAdapter = new PagesAdapter(this, viewPager);
	      
        // Pestañas
        Bundle args1 = new Bundle();
    	args1.putInt("layout", R.layout.activity_about); // Layout para el fragment
        pagesAdapter.addTab(getResources().getString(R.string.about), HelpFragment.class, args1);
        
        Bundle args2 = new Bundle();
    	args2.putInt("layout", R.layout.activity_versions); // Layout para el fragment
        pagesAdapter.addTab(getResources().getString(R.string.version_historic), HelpFragment.class, args2);
        
        // Crear el indicador
        TitlePageIndicator titleIndicator = (TitlePageIndicator) findViewById(R.id.titles);
        titleIndicator.setViewPager(viewPager);
        
        // Inicializar ActionBar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
	
    // Manejar el click del botón X
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        
    	// Only the home (up) item is handled here. It finishes the activity instead of starting a
    	// parent activity.
    	switch(item.getItemId()) {
    		// Llave arriba
    		case android.R.id.home:
    	    	finish();
    	    	handled = true;
    	    	break;
        }
    	
    	// Any item other than home falls through to the superclass, and its return value is passed
    	// back.
    	if (!handled) handled = super.onOptionsItemSelected(item);
    	
		return handled;
    }
        
}
