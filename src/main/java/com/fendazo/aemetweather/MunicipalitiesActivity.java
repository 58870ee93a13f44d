/*
 * Lists the municipalities of one province, chosen by the id and name passed in the starting
 * intent. The list adapter is attached to the data context's Municipalities set. A background
 * AsyncProcess then fills that set with the province's rows, ordered by name, while an
 * indeterminate spinner shows. Tapping a row opens WeatherActivity for that municipality, and an
 * OK result from it is passed back to whoever started this screen.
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
import com.fendazo.aemetweather.adapters.MunicipalitiesAdapter;
import com.fendazo.aemetweather.app.AemetApplication;
import com.fendazo.aemetweather.data.DataContext;
import com.fendazo.aemetweather.entities.Municipality;

public class MunicipalitiesActivity extends SherlockActivity {
	
	private final static int REQUEST_WEATHER = 1;
	
	private Long id;
	private DataContext data;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, or the request fails.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_list);	
		
		// Recuperar los datos del intent
		Bundle b = getIntent().getExtras();
		// The intent must carry extras. ProvincesActivity supplies both the "id" and "name" keys
		// read here.
		this.id = b.getLong("id");
		String name = b.getString("name");
		
		// Crear el Adapter
		MunicipalitiesAdapter adapter = new MunicipalitiesAdapter(this);
		ListView list = (ListView)findViewById(R.id.list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Inside this listener, id is the clicked row's id and hides the province field. The
            // municipality id is read from the clicked item instead.
            public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
            	Municipality municipality = (Municipality)parent.getItemAtPosition(position);
            	Intent intent = new Intent(MunicipalitiesActivity.this, WeatherActivity.class);
            	Bundle b = new Bundle();
            	b.putLong("id", municipality.getID());
            	intent.putExtras(b);
            	startActivityForResult(intent, REQUEST_WEATHER);
            }
        });

        // Obtener el DataContext y agregarle el Adapter
		AemetApplication app = (AemetApplication)getApplication(); 
        data = app.getDataContext(this);
    	// The adapter is attached before the background fill starts, so the fill runs with this
    	// list's adapter in place.
    	data.Municipalities.setAdapter(adapter);
    	
    	// Llenar la lista
    	setSupportProgressBarIndeterminateVisibility(true);
    	new AsyncProcess().execute();
		
		// Inicializar ActionBar
    	ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setTitle(R.string.municipalities);
        bar.setSubtitle(name);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Other request codes or non-OK results leave this activity's result unchanged, so a
		// cancelled weather screen does not undo an earlier OK.
		if (requestCode == REQUEST_WEATHER && resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK); // Cuando el Weather guarde un favorito, la devolución debe llegar hasta el main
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
    
	// Llenar los municipios de una provincia
	private class AsyncProcess extends AsyncTask<Void, Void, Void> {
	    protected Void doInBackground(Void... params) {
	    	// The province id is bound as a string to the ? placeholder, and rows are sorted by
	    	// Name.
	    	try {
	    		// Crear los municipios de esta provincia
				data.Municipalities.fill("Province = ?", new String[] { id.toString() }, "Name");
			} catch (AdaFrameworkException e) {
				// A failed fill is only logged. onPostExecute still hides the spinner, leaving the
				// list as the fill left it.
				e.printStackTrace();
			}
	        return null;
	    }

	    protected void onPostExecute(Void result) {
	    	setSupportProgressBarIndeterminateVisibility(false);
	    }
	}
}
