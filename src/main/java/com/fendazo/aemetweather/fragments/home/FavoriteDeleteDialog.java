/*
 * Asks the user to confirm the deletion of a favorite municipality and deletes it once confirmed.
 * The favorite travels as JSON in the arguments, so a dialog rebuilt through the no-argument
 * constructor still has it. onCreateDialog parses that JSON back into the favorite field.
 * deleteFavorite then uses the field to remove the city through EventsHelper, to delete the stored
 * forecasts and the favorite row on an io thread, and finally to notify through IntentsHelper.
 */
package com.fendazo.aemetweather.fragments.home;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.fendazo.aemetweather.R;
import com.fendazo.aemetweather.data.AppDatabase;
import com.fendazo.aemetweather.data.entities.Favorite;
import com.fendazo.aemetweather.helpers.EventsHelper;
import com.fendazo.aemetweather.helpers.IntentsHelper;
import com.google.gson.Gson;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class FavoriteDeleteDialog extends DialogFragment {

    /**
     * The simple class name serves twice: as the fragment tag that HomeFragment shows the dialog
     * with, and as the arguments key for the JSON.
     */
    static final String TAG = FavoriteDeleteDialog.class.getSimpleName();
    private Favorite favorite;

    // The framework recreates the dialog (rotation, restored process) through this constructor;
    // the favorite comes back from the arguments.
    public FavoriteDeleteDialog() {
    }

    FavoriteDeleteDialog(Favorite favorite) {
        Bundle arguments = new Bundle();
        // Keeping the favorite as a JSON string inside the arguments bundle means it comes back
        // when the framework restores the arguments.
        arguments.putString(TAG, new Gson().toJson(favorite));
        setArguments(arguments);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The field is set here, before any button exists, so deleteFavorite always finds the
        // favorite parsed.
        favorite = new Gson().fromJson(requireArguments().getString(TAG), Favorite.class);
        String message = getResources().getString(R.string.favorite_delete, this.favorite.municipality);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.confirmation)
                .setMessage(message)
                .setPositiveButton(R.string.delete, (dialog, which) -> deleteFavorite())
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss());
        return builder.create();
    }

    private void deleteFavorite() {

        EventsHelper.removeCity(getContext(), favorite.key, favorite.municipality, favorite.province);
        // The deletion outlives the dialog, which the button dismisses at once: the widgets are
        // told through the application context when it completes.
        Context context = requireContext().getApplicationContext();
        Completable
                .fromAction(() -> {
                    AppDatabase appDatabase = AppDatabase.getInstance(context);
                    // The forecasts for the key are deleted first and the favorite row second,
                    // both inside one action run on an io thread.
                    appDatabase.forecastDao().deleteForecats(favorite.key);
                    appDatabase.favoriteDao().delete(favorite);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> IntentsHelper.removeFavorite(context, favorite.key));
    }

}
