/*
 * Searches municipalities by name and lists the matches. The menu adds an expandable search field
 * that opens at once, with focus and the keyboard. Pressing the keyboard's search action hides the
 * keyboard, collapses the field and calls Search. Search stores the trimmed text in the Filter
 * field, hides the menu item and starts AsyncProcess, which fills the shared Municipalities set
 * with names containing that text. onPostExecute then shows the item again. Tapping a match opens
 * WeatherActivity, and an OK result is passed up to the caller.
 */
package com.fendazo.aemetweather;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.desandroid.framework.ada.exceptions.AdaFrameworkException;
import com.fendazo.aemetweather.adapters.MunicipalitiesAdapter;
import com.fendazo.aemetweather.app.AemetApplication;
import com.fendazo.aemetweather.data.DataContext;
import com.fendazo.aemetweather.entities.Municipality;

public class SearchActivity extends SherlockActivity { 

	private final static int REQUEST_WEATHER = 1;
	
	/**
	 * Written by Search on the UI thread just before each AsyncProcess starts, and read by that
	 * task in the background.
	 */
	private String Filter;
	/**
	 * The search menu item, created in onCreateOptionsMenu. Search and AsyncProcess hide and
	 * reshow it, so they rely on the menu being built first.
	 */
	private MenuItem item;
	private TextView editor;
	private DataContext data;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_list);
		
		// Crear el Adapter
		MunicipalitiesAdapter adapter = new MunicipalitiesAdapter(this);
		ListView list = (ListView)findViewById(R.id.list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
            	Municipality municipality = (Municipality)parent.getItemAtPosition(position);
            	Intent intent = new Intent(SearchActivity.this, WeatherActivity.class);
            	Bundle b = new Bundle();
            	b.putLong("id", municipality.getID());
            	intent.putExtras(b);
            	startActivityForResult(intent, REQUEST_WEATHER);
            }
        });
		
    	// Obtener el DataContext y agregarle el Adapter
		AemetApplication app = (AemetApplication)getApplication(); 
        data = app.getDataContext(this);
    	data.Municipalities.setAdapter(adapter);
    	// The list starts empty, and no query runs until the user submits text.
    	adapter.clear();    	
        
    	// Mostrar los municipios filtrados
		ActionBar bar = getSupportActionBar();
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setTitle(R.string.search);
        setSupportProgressBarIndeterminateVisibility(false);
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	
    	// Campo de texto para ponerse a escribir cuando se hace visible
    	item = menu.add(R.string.search);
		item.setIcon(R.drawable.action_search);
		item.setActionView(R.layout.action_search);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		editor = (TextView)item.getActionView();
		
		// Escuchar los eventos del menú item
		item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
			  // Returning true lets the field collapse.
			  public boolean onMenuItemActionCollapse(MenuItem item) { return true; }
			  public boolean onMenuItemActionExpand(MenuItem item) {
				  // Situar el cursor y visualizar el teclado al maximizar el menu
			    editor.post(new Runnable() {
			      public void run() {
			    	  editor.requestFocus();
			          InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			          imm.showSoftInput(editor, InputMethodManager.SHOW_IMPLICIT);
			      }
			    });
			    return true;
			  }
		});
		
		// Escucha el Enter del teclado en la vista del menú item
		editor.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		        // Only the keyboard's search action triggers a query. Any other action returns
		        // false and keeps its default handling.
		        if(actionId == EditorInfo.IME_ACTION_SEARCH) {

		        	// Esconder el teclado
		        	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		        	imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
		        	
		        	// Minimizar el menú
		        	item.collapseActionView();
		        	
		        	// Iniciar la búsqueda
		        	Search(view.getText().toString());
		        	
		        	return true;
		        }
		        return false;
		    }
		});
    	
		// Maximizar el menú
		item.expandActionView();
	
		return true;
	}
  
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_WEATHER && resultCode == Activity.RESULT_OK) {
			setResult(Activity.RESULT_OK); // Cuando el Weather guarde un favorito, la devolución debe llegar hasta el main
		}
	}
    
    // Manejar el click del botón X
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item parameter here hides the item field. Only home is handled, by finishing the
        // activity.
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
      
	private class AsyncProcess extends AsyncTask<Void, Void, Void> {
	    protected Void doInBackground(Void... params) {
	    	try {
	    		// Example: text "ab" gives the pattern %ab%, which matches any name containing ab.
	    		// Empty text gives %%, which matches every name. Results are sorted by Name.
	    		data.Municipalities.fill("Name LIKE ?", new String[] { "%" + Filter + "%" }, "Name");
			} catch (AdaFrameworkException e) {
				// Errors are only logged. onPostExecute still hides the spinner and restores the
				// search item.
				e.printStackTrace();
			}
	        return null;
	    }

	    protected void onPostExecute(Void result) {
	    	setSupportProgressBarIndeterminateVisibility(false);
	        item.setVisible(true);
	    }
	}
    
    private void Search(String pFilter)
    {
    	// Recupera la cadena a buscar
    	Filter = pFilter.trim();
    	
    	// Visualizar el filtro en el actionBar subtitle
    	ActionBar bar = getSupportActionBar();
        bar.setSubtitle(Filter);
        
    	// Buscar la información en background
        setSupportProgressBarIndeterminateVisibility(true);
        // Hiding the item blocks a second search until this one's onPostExecute shows it again.
        item.setVisible(false);
    	new AsyncProcess().execute();
    }
}
