/*
 * Tools screen with two swipeable pages, a LogsFragment and a BackupFragment. A PagesAdapter holds
 * them on the ViewPager, and a TitlePageIndicator shows their titles. Both tabs get null arguments
 * and fixed English titles rather than string resources. The up button finishes the activity.
 */
package com.fendazo.aemetweather;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.fendazo.aemetweather.adapters.PagesAdapter;
import com.fendazo.aemetweather.fragments.BackupFragment;
import com.fendazo.aemetweather.fragments.LogsFragment;
import com.viewpagerindicator.TitlePageIndicator;

public class ToolsActivity extends SherlockFragmentActivity {

	ViewPager viewPager;
	PagesAdapter pagesAdapter;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
        // The progress feature is requested before setContentView, as Android requires. This class
        // only ever hides the spinner, at the end of onCreate.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.activity_fragments);   
        
        // Inicialización
        viewPager = (ViewPager) findViewById(R.id.pager);
        pagesAdapter = new PagesAdapter(this, viewPager);
        
        // Pestañas
        pagesAdapter.addTab("Logs", LogsFragment.class, null);
        pagesAdapter.addTab("Backup", BackupFragment.class, null);
        
        // Crear el indicador
        TitlePageIndicator titleIndicator = (TitlePageIndicator)findViewById(R.id.titles);
        // The indicator is tied to the same pager, so its titles follow the page being shown.
        titleIndicator.setViewPager(viewPager);
        
        ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setTitle(R.string.tools);
        setSupportProgressBarIndeterminateVisibility(false);
    }
		
	// Manejar el click del botón X
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        
    	// Only home is handled, by finishing the activity. Other items go to the superclass.
    	switch(item.getItemId()) {
    		// Llave arriba
    		case android.R.id.home:
    	    	finish();
    	    	handled = true;
    	    	break;
        }
    	
    	if (!handled) handled = super.onOptionsItemSelected(item);
    	
		return handled;
    }
}
