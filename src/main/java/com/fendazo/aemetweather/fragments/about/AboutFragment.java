/*
 * Shows the About screen as a list of rows supplied by AboutViewModel and handles taps by row
 * position. Each tap is logged through EventsHelper first. The privacy policy row then opens a
 * browser, the contact row opens an email chooser, and the version row does nothing more. The
 * position constants below must match the order in which AboutViewModel adds its items.
 */
package com.fendazo.aemetweather.fragments.about;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fendazo.aemetweather.R;
import com.fendazo.aemetweather.helpers.EventsHelper;

public class AboutFragment extends Fragment {

    /**
     * Row positions, which must follow the order of items built in AboutViewModel.
     */
    private static final int ITEM_PRIVACY_POLICY = 0;
    private static final int ITEM_CONTACT = 1;
    private static final int ITEM_VERSION = 2;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Scoped to this fragment, so the item list survives configuration changes.
        AboutViewModel model = new ViewModelProvider(this).get(AboutViewModel.class);
        View view = inflater.inflate(R.layout.fragment_about, container, false);

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        AboutAdapter aboutAdapter = new AboutAdapter(getContext());

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(aboutAdapter);

        // Taps arrive as adapter positions from the touch listener rather than through per-row
        // click handlers.
        recyclerView.addOnItemTouchListener(new AboutAdapter.RecyclerTouchListener(getContext(),
                recyclerView, (itemView, position) -> {
                    switch (position) {
                        case ITEM_PRIVACY_POLICY:
                            EventsHelper.aboutAction(getContext(), "policy");
                            Intent privacyPolicyIntent = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://privacy.example/policies/weather/"));
                            startActivity(privacyPolicyIntent);
                            break;

                        case ITEM_CONTACT:
                            EventsHelper.aboutAction(getContext(), "contact");
                            String email = "support@mail.example";
                            // ACTION_SENDTO with a mailto URI limits the chooser to email apps,
                            // and the subject is set to the app name.
                            Intent contactIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                "mailto", email, null));
                            contactIntent.putExtra(Intent.EXTRA_EMAIL, email);
                            contactIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                            startActivity(Intent.createChooser(contactIntent, getString(R.string.contact)));
                            break;

                        case ITEM_VERSION:
                            // Only logs the tap; the version row has no other action.
                            EventsHelper.aboutAction(getContext(), "version");
                            break;
                    }
                }));

        // The view model sets the list once, so this observer fires as soon as the view starts and
        // stops when the view is destroyed.
        model.getItems().observe(getViewLifecycleOwner(), aboutAdapter::setItems);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Logs the screen change only on first creation, not when the fragment is restored from
        // saved state.
        if (savedInstanceState == null) {
            EventsHelper.menuChange(getContext(), "about");
        }
    }
}
