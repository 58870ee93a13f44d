/*
 * Sets up the main layout and turns each bottom-navigation tap into a navigation to the tapped
 * item's id.
 */
package com.fendazo.aemetweather.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.fendazo.aemetweather.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * The launcher: hosts the navigation graph (home, about, forecast) under a bottom navigation.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // activity_main must contain a NavHostFragment with the id nav_host_fragment, or this cast
        // or the next call fails.
        NavHostFragment host = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        NavController navController = host.getNavController();
        BottomNavigationView navView = findViewById(R.id.nav_view);
        navView.setOnItemSelectedListener(item -> {
            // Each menu item id must be a destination or action id in the graph, or navigate
            // throws IllegalArgumentException. Returning true shows the item as selected.
            navController.navigate(item.getItemId());
            return true;
        });
    }
}
