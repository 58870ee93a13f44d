/*
 * First step of choosing a location: lists every province, filled in the background while a
 * spinner shows. Tapping a province opens MunicipalitiesActivity with its id and name. That
 * screen's OK result is forwarded, so it reaches the activity that started this one.
 */
package com.fendazo.aemetweather;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.desandroid.framework.ada.exceptions.AdaFrameworkException;
import com.fendazo.aemetweather.adapters.ProvincesAdapter;
import com.fendazo.aemetweather.app.AemetApplication;
import com.fendazo.aemetweather.data.DataContext;
import com.fendazo.aemetweather.entities.Province;

public class ProvincesActivity extends SherlockActivity {
	
	private final static int REQUEST_MUNICIPALITY = 1;
	
	private DataContext data;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested before setContentView, as Android requires, so the progress spinner can be
		// shown.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_list);	
		
		// Crear el Adapter
		ProvincesAdapter adapter = new ProvincesAdapter(getApplicationContext());
		ListView list = (ListView)findViewById(R.id.list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
            	Province province = (Province)parent.getItemAtPosition(position);
            	Intent intent = new Intent(ProvincesActivity.this, MunicipalitiesActivity.class);
            	Bundle b = new Bundle();
            	// The keys "id" and "name" must match what MunicipalitiesActivity reads from its
            	// extras; the name becomes its subtitle.
            	b.putLong("id", province.getID());
            	b.putString("name", province.Name);
            	intent.putExtras(b);
            	startActivityForResult(intent, REQUEST_MUNICIPALITY);
	        }
	    });
        
        // Obtener el DataContext y agregarle el Adapter
		AemetApplication app = (AemetApplication)getApplication(); 
        data = app.getDataContext(this);
    	// The adapter is attached to data.Provinces before the fill starts, so the fill runs with
    	// the list's adapter in place.
    	data.Provinces.setAdapter(adapter);
    	
    	// Llenar la lista
    	setSupportProgressBarIndeterminateVisibility(true);
    	// The spinner is turned on before the task starts. The task's onPostExecute, which runs on
    	// the UI thread, turns it off.
    	new AsyncProcess().execute();
		
		// Inicializar ActionBar
    	ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setTitle(R.string.provincies);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_MUNICIPALITY && resultCode == Activity.RESULT_OK) {
			// Results from other requests, or non-OK results, leave this activity's result as it
			// was.
			setResult(Activity.RESULT_OK); // Cuando el Municipality guarde un favorito, la devolución debe llegar hasta el main
		}
	}

	// Manejar el click del botón X
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        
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
    
	// Llenar las provincias
	private class AsyncProcess extends AsyncTask<Void, Void, Void> {
	    protected Void doInBackground(Void... params) {
	    	// fill with no arguments is given no filter or sort order here.
	    	try {
	    		// Crear las provincias
				data.Provinces.fill();
			} catch (AdaFrameworkException e) {
				// Errors are only logged. onPostExecute still runs and hides the spinner.
				e.printStackTrace();
			}
	        return null;
	    }

	    protected void onPostExecute(Void result) {
	    	setSupportProgressBarIndeterminateVisibility(false);
	    }
	}
}
