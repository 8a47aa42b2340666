/*
 * Displays one HistoryItemCoord from the "data" argument as four texts: local time, coordinates,
 * and speed and altitude rounded to whole numbers.
 */
package com.aldevio.android.history.fragment_statistics;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldevio.android.models.HistoryItemCoord;
import com.velmenex.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Shows one history point passed as "data": its time, position, speed and altitude.
 */
public class ItemDialogFragment extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_history_item, container, false);
        // The "data" argument must hold a HistoryItemCoord put in as Serializable.
        HistoryItemCoord item = (HistoryItemCoord) getArguments().getSerializable("data");

        ((TextView) root.findViewById(R.id.item_time)).setText(
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(item.getTimestamp()));
        ((TextView) root.findViewById(R.id.item_position)).setText(item.lat + ", " + item.lng);
        ((TextView) root.findViewById(R.id.item_speed)).setText(String.valueOf(Math.round(item.speed)));
        ((TextView) root.findViewById(R.id.item_altitude)).setText(String.valueOf(Math.round(item.altitude)));
        return root;
    }
}
