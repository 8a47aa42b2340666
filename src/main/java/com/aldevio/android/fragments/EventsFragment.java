package com.aldevio.android.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * The sliding bar's events tab: all events of the device whose id comes in argument "eventId".
 */
public class EventsFragment extends AllEventsFragment {

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        load(getArguments().getInt("eventId"), null, null);
    }
}
