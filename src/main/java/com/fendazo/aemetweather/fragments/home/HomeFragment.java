/*
 * Main screen that lists the favorite municipalities with their forecasts. onCreateView builds a
 * RecyclerView fed by HomeViewModel's LiveData. A tap navigates to the favorite's uri, and a long
 * press opens FavoriteDeleteDialog for that row. A swipe starts a forecast refresh work request
 * and stops the spinner once that work finishes. The options menu is registered as a MenuProvider
 * bound to the view lifecycle, and its one handled item opens SearchActivity.
 */
package com.fendazo.aemetweather.fragments.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.fendazo.aemetweather.R;
import com.fendazo.aemetweather.activities.SearchActivity;
import com.fendazo.aemetweather.adapters.FavoriteAdapter;
import com.fendazo.aemetweather.data.entities.Favorite;
import com.fendazo.aemetweather.data.relations.FavoriteWithForecasts;
import com.fendazo.aemetweather.helpers.WorkersHelper;

import java.util.List;

public class HomeFragment extends Fragment implements MenuProvider {

    private RecyclerView recyclerView;
    private FavoriteAdapter adapter;
    private ProgressBar progressLoader;
    private TextView message;
    private SwipeRefreshLayout refreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_home, container, false);
        refreshLayout = root.findViewById(R.id.swipe_refresh);
        recyclerView = root.findViewById(R.id.recycler_view);
        progressLoader = root.findViewById(R.id.progress_loader);
        message = root.findViewById(R.id.message);

        // The refresh spinner cycles through these four colors.
        refreshLayout.setColorSchemeResources(
                R.color.swipe1,
                R.color.swipe2,
                R.color.swipe3,
                R.color.swipe4);
        refreshLayout.setOnRefreshListener(this::refreshForecasts);

        adapter = new FavoriteAdapter(requireContext());

        RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        // The touch listener reports a row position, which the callbacks below use directly as an
        // index into the adapter's items.
        recyclerView.addOnItemTouchListener(new FavoriteAdapter.RecyclerTouchListener(getContext(), recyclerView, new FavoriteAdapter.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                FragmentActivity activity = getActivity();
                // getActivity returns null once the fragment is detached, so a click arriving late
                // does nothing.
                if (activity != null) {
                    Favorite favorite = adapter.getItem(position).favorite;
                    NavController navController = Navigation.findNavController(activity, R.id.nav_host_fragment);
                    // The destination is chosen by the favorite's uri rather than by an action id.
                    navController.navigate(favorite.getUri());
                }
            }

            @Override
            public void onLongClick(View view, int position) {
                removeFavorite(position);
            }
        }));

        // The loader stays visible until the first list arrives from the database.
        showLoading();

        final HomeViewModel model = new ViewModelProvider(this).get(HomeViewModel.class);

        model.getFavorites().observe(getViewLifecycleOwner(), this::showData);

        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The menu is added here because addMenuProvider needs the view lifecycle owner, and
        // getViewLifecycleOwner throws if it is called before a view exists.
        addMenu();
    }

    private void addMenu() {
        // With the view lifecycle and RESUMED, the items appear only while the view is resumed and
        // are removed when the view is destroyed. A recreated view therefore does not stack
        // duplicate items.
        requireActivity().addMenuProvider(this, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    private void showLoading() {
        message.setVisibility(View.GONE);
        progressLoader.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    private void showData(List<FavoriteWithForecasts> items) {
        progressLoader.setVisibility(View.GONE);
        // An empty list shows the message instead of the list and does not update the adapter. For
        // example, after the last favorite is deleted the adapter still holds that one item, but
        // the list is hidden.
        if (items.size() == 0) {
            message.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            message.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter.setItems(items);
        }
    }

    private void removeFavorite(int position) {
        Favorite favorite = adapter.getItem(position).favorite;
        // The dialog goes to the parent fragment manager and carries FavoriteDeleteDialog.TAG as
        // its tag.
        FragmentManager fragmentManager = getParentFragmentManager();

        DialogFragment dialog = new FavoriteDeleteDialog(favorite);
        dialog.show(fragmentManager, FavoriteDeleteDialog.TAG);
    }

    private void refreshForecasts() {
        WorkManager workManager = WorkManager.getInstance(requireContext());
        // The helper is given the WorkManager and returns the request, and that request's id is
        // watched below.
        OneTimeWorkRequest request = WorkersHelper.refreshForecasts(workManager);
        workManager.getWorkInfoByIdLiveData(request.getId()).observe(getViewLifecycleOwner(), info -> {
            // The info can be null. Only a finished state (succeeded, failed or cancelled) stops
            // the spinner, so an enqueued or running request keeps it turning. Each swipe
            // registers its own observer for its own request id.
            if (info != null && info.getState().isFinished()) {
                refreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.home, menu);
    }

    @Override
    public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
        // Returning true marks the item as handled. Any other item returns false and is left to
        // other menu providers.
        if (menuItem.getItemId() == R.id.action_add_municipality) {
            Intent intent = new Intent(getActivity(), SearchActivity.class);
            startActivity(intent);
            return true;
        }
        return false;
    }
}
