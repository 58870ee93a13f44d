/*
 * Shows the version notes text on a simple screen, with a close handler for a button.
 */
package com.fendazo.aemetweather;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

public class VersionActivity extends SherlockActivity {
    @Override
    protected void onCreate(Bundle theBundle) {
 
        super.onCreate(theBundle);
        setContentView(R.layout.activity_version);
        setTitle(R.string.version_title);
    	
    	TextView text = (TextView)findViewById(R.id.text);
    	text.setText(R.string.version_8);
    }
    
    /**
     * Public and taking a View, as a layout's onClick attribute requires.
     */
    public void close(View view) {
        finish();
    }
}
