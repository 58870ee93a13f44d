/*
 * Builds the fixed list of About rows once, at construction: privacy policy, contact and version,
 * each with an icon and a title taken from resources. The list is published as LiveData that
 * AboutFragment reads, and the fragment's position constants rely on this order.
 */
package com.fendazo.aemetweather.fragments.about;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.fendazo.aemetweather.R;

import java.util.ArrayList;
import java.util.List;

public class AboutViewModel extends AndroidViewModel {

    private final MutableLiveData<List<Item>> items;

    public AboutViewModel(@NonNull Application application) {
        super(application);

        List<Item> vItems = new ArrayList<>();

        vItems.add(new Item(R.drawable.baseline_lock_black_24,
                application.getString(R.string.privacy_policy)));

        vItems.add(new Item(R.drawable.ic_email_black_24dp,
                application.getString(R.string.contact)));

        // The version row shows the versionName from the app's own package info, or 0.0.0 if that
        // lookup throws NameNotFoundException.
        try {
            PackageInfo pInfo = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
            vItems.add(new Item(R.drawable.baseline_info_black_24,
                    application.getString(R.string.version), pInfo.versionName));

        } catch (PackageManager.NameNotFoundException e) {
            vItems.add(new Item(R.drawable.baseline_info_black_24,
                    application.getString(R.string.version), "0.0.0"));
        }

        this.items = new MutableLiveData<>();
        // setValue must run on the main thread, where ViewModelProvider creates this model for the
        // fragment.
        this.items.setValue(vItems);
    }

    LiveData<List<Item>> getItems() {
        return items;
    }

    /**
     * One About row: a drawable resource id, a title and an optional value, which is null for the
     * privacy policy and contact rows.
     */
    static class Item {
        int icon;
        String title;
        String value;

        Item(int icon, String title) {
            this(icon, title, null);
        }

        Item(int icon, String title, String value) {
            this.icon = icon;
            this.title = title;
            this.value = value;
        }
    }
}
