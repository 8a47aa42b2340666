/*
 * Events fill a RecyclerView through AllEventsAdapter, which is given mEvents; the no-events text
 * checks that same list after each answer. getData turns a day count into a from/to range, and
 * load asks the server, replacing the rows on success and showing a toast on an error answer or a
 * network failure. mDataDownloaded becomes true after the first good answer and never goes back,
 * and isDataDownloaded exposes it.
 */
package com.aldevio.android.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.velmenex.R;
import com.aldevio.android.adapters.AllEventsAdapter;
import com.aldevio.android.api.API;
import com.aldevio.android.models.Event;
import com.aldevio.android.utils.DataSaver;
import com.aldevio.android.utils.LanguageHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The map's right drawer: the account's recent events, newest first. A tapped event goes to the
 * host activity, which must implement IEventClickListener.
 */
public class AllEventsFragment extends Fragment {
    public static final String TAG = AllEventsFragment.class.getSimpleName();
    /**
     * 86,400,000 ms, kept as a long so days * DAY_MS cannot overflow int: 30 days gives
     * 2,592,000,000.
     */
    private static final long DAY_MS = 24 * 60 * 60 * 1000L;

    private final ArrayList<Event> mEvents = new ArrayList<>();
    private AllEventsAdapter mAdapter;
    private TextView tvNoEvents;
    /**
     * Set only by a successful answer; a failure never clears it.
     */
    private boolean mDataDownloaded;

    public interface IEventClickListener {
        void onEventClick(Event event);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_events, container, false);
        tvNoEvents = root.findViewById(R.id.textView_no_events);
        RecyclerView list = root.findViewById(R.id.recyclerView_events);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // The host activity must implement IEventClickListener, or this cast throws when the view
        // is created.
        mAdapter = new AllEventsAdapter(mEvents, (IEventClickListener) getActivity());
        list.setAdapter(mAdapter);
        return root;
    }

    public boolean isDataDownloaded() {
        return mDataDownloaded;
    }

    /**
     * Loads the events of the last given number of days in place of the ones shown. Before the
     * fragment is attached nothing is loaded, so a later call loads them.
     */
    public void getData(int days) {
        // Before onCreateView or after detaching there is no adapter or context, so the call does
        // nothing.
        if (mAdapter == null || getContext() == null) {
            return;
        }
        // Locale.US keeps the digits ASCII whatever the device language, matching what the server
        // parses.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        long now = System.currentTimeMillis();
        // No device filter; days 1 gives the 24 hours up to now, both ends in the device's time
        // zone.
        load(null, format.format(new Date(now - days * DAY_MS)), format.format(new Date(now)));
    }

    /**
     * Shows the events the server finds for these filters (null = any) in place of the ones shown.
     */
    protected void load(Integer deviceId, String dateFrom, String dateTo) {
        API.get(getContext()).getEvents((String) DataSaver.getInstance(getContext()).load("api_key"),
                LanguageHelper.getLanguage(getContext()), deviceId, dateFrom, dateTo)
                .enqueue(new Callback<ArrayList<Event>>() {
                    @Override
                    public void onResponse(@NonNull Call<ArrayList<Event>> call, @NonNull Response<ArrayList<Event>> response) {
                        // The answer can come after the fragment is detached; with no context it
                        // is dropped without touching views.
                        if (getContext() == null) {
                            return;
                        }
                        // A success code with no body counts as an error, and the rows shown
                        // before stay.
                        if (response.isSuccessful() && response.body() != null) {
                            mDataDownloaded = true;
                            // Cleared first, so the list holds only this answer's events.
                            mAdapter.clear();
                            mAdapter.addAll(response.body());
                            tvNoEvents.setVisibility(mEvents.isEmpty() ? View.VISIBLE : View.GONE);
                        } else {
                            Toast.makeText(getContext(), R.string.errorHappened, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<ArrayList<Event>> call, @NonNull Throwable t) {
                        // The fragment may be detached by now; the toast needs a context.
                        if (getContext() != null) {
                            Toast.makeText(getContext(), R.string.check_network_connection, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
}
