package com.fendazo.aemetweather.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.fendazo.aemetweather.fragments.forecast.ForecastFragment;

/**
 * Shows the forecast tabs of the favorite given by FAVORITE_KEY, titled FAVORITE_NAME (the
 * widget's icon opens it).
 */
public class FavoriteActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setTitle(intent.getStringExtra("FAVORITE_NAME"));
        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            arguments.putString(ForecastFragment.MUNICIPALITY_ID, intent.getStringExtra("FAVORITE_KEY"));
            Fragment fragment = new ForecastFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, fragment)
                    .commit();
        }
    }
}
