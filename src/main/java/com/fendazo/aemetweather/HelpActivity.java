/*
 * Help screen with three swipeable pages: favorites, forecast and icons. Each page is a
 * HelpFragment whose layout resource id travels in its argument bundle under the key "layout". The
 * PagesAdapter holds the pages on the ViewPager, and a TitlePageIndicator displays their titles.
 * The action bar gets an up button and the help title, and pressing up finishes the activity.
 */
package com.fendazo.aemetweather;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.fendazo.aemetweather.adapters.PagesAdapter;
import com.fendazo.aemetweather.fragments.HelpFragment;
import com.viewpagerindicator.TitlePageIndicator;

public class HelpActivity extends SherlockFragmentActivity {

	ViewPager viewPager;
	PagesAdapter pagesAdapter;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.activity_fragments);   
        
        // Inicialización
        viewPager = (ViewPager) findViewById(R.id.pager);
        pagesAdapter = new PagesAdapter(this, viewPager);
        
        // Pestañas
        Bundle args1 = new Bundle();
    	args1.putInt("layout", R.layout.activity_help1); // Layout para el fragment
        pagesAdapter.addTab(getResources().getString(R.string.favorite), HelpFragment.class, args1);
        
        Bundle args2 = new Bundle();
    	args2.putInt("layout", R.layout.activity_help2); // Layout para el fragment
        pagesAdapter.addTab(getResources().getString(R.string.forecast), HelpFragment.class, args2);
        
        Bundle args3 = new Bundle();
    	args3.putInt("layout", R.layout.activity_help3); // Layout para el fragment
        pagesAdapter.addTab(getResources().getString(R.string.icons), HelpFragment.class, args3);
        
        // Crear el indicador
        TitlePageIndicator titleIndicator = (TitlePageIndicator)findViewById(R.id.titles);
        titleIndicator.setViewPager(viewPager);
        // The title is set explicitly, replacing the label the activity would otherwise show.
        ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setTitle(R.string.help);
    }
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        
    	// Only home is handled here; it closes the screen instead of starting a parent activity.
    	// Every other item goes to the superclass.
    	switch(item.getItemId()) {
    		case android.R.id.home:
    	    	finish();
    	    	handled = true;
    	    	break;
        }
    	
    	if (!handled) handled = super.onOptionsItemSelected(item);
    	
		return handled;
    }

}
