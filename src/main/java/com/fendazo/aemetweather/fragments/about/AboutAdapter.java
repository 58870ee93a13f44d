/*
 * Shows the rows of the about screen. setItems replaces the list and redraws it,
 * onCreateViewHolder inflates item_about for each new holder, and onBindViewHolder copies one
 * item's icon, title and optional value into a holder. Taps reach an AboutAdapter.ClickListener
 * through FavoriteAdapter's touch handling.
 */
package com.fendazo.aemetweather.fragments.about;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fendazo.aemetweather.R;
import com.fendazo.aemetweather.adapters.FavoriteAdapter;

import java.util.ArrayList;
import java.util.List;

// RecyclerView adapter to display the rows of the about screen
public class AboutAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the views of one about row, looked up once per inflated view.
     */
    private static class AboutViewHolder extends RecyclerView.ViewHolder {
        /**
         * Cached in the holder, so binding does no view lookups.
         */
        private final ImageView icon;
        private final TextView title;
        private final TextView value;

        private AboutViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.icon);
            title = view.findViewById(R.id.title);
            value = view.findViewById(R.id.value);
        }
    }

    /**
     * Empty until setItems is called, so the list starts with no rows.
     */
    private List<AboutViewModel.Item> items = new ArrayList<>();

    public AboutAdapter(Context context) {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_about, parent, false);
        return new AboutViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AboutViewModel.Item item = items.get(position);
        // onCreateViewHolder creates only AboutViewHolder, so this cast holds.
        AboutViewHolder vh = (AboutViewHolder) holder;
        vh.icon.setImageResource(item.icon);
        vh.title.setText(item.title);
        // Rows without a value hide the value line.
        vh.value.setVisibility(item.value == null ? View.GONE : View.VISIBLE);
        // setText with null leaves the hidden line empty.
        vh.value.setText(item.value);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The whole list is redrawn, hence the lint suppression.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setItems(List<AboutViewModel.Item> items) {
        // Stores the caller's list itself; later changes to that list show only after another
        // notify.
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Receives the touched row view and its adapter position.
     */
    public interface ClickListener {
        void onClick(View view, int position);
    }

    /**
     * FavoriteAdapter's touch listener with taps only: a long press is ignored.
     */
    public static class RecyclerTouchListener extends FavoriteAdapter.RecyclerTouchListener {

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView,
                                     final AboutAdapter.ClickListener clickListener) {
            // The parent expects a FavoriteAdapter.ClickListener, which also has onLongClick. This
            // anonymous bridge forwards taps to the about listener.
            super(context, recyclerView, new FavoriteAdapter.ClickListener() {
                @Override
                public void onClick(View view, int position) {
                    clickListener.onClick(view, position);
                }

                @Override
                public void onLongClick(View view, int position) {
                }
            });
        }
    }
}
