/*
 * Shows the devices from the "devicesArray" argument as rows of names with check boxes, and
 * reports every change to the host activity through IDeviceListener. Each check box writes
 * device_data.active on its own Device object and then reports that one id. Tapping a row reports
 * it as selected. Show all and hide all run changeAll over the same Device objects the rows read,
 * so the check boxes and the reported ids stay in step.
 */
package com.aldevio.android.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.velmenex.R;
import com.aldevio.android.adapters.AwesomeAdapter;
import com.aldevio.android.interfaces.IDeviceListener;
import com.aldevio.android.models.Device;

import java.util.ArrayList;

/**
 * Full-screen list of a device group too big for the drawer (argument "devicesArray"): a tapped
 * device is selected; check boxes, "show all" and "hide all" show or hide markers. The host
 * activity must implement IDeviceListener.
 */
public class BulkDevicesFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_bulk_devices, container, false);
        // The cast throws ClassCastException unless the host activity implements IDeviceListener;
        // every row's listeners use this one reference.
        IDeviceListener listener = (IDeviceListener) getActivity();
        ArrayList<Device> devices = getArguments().getParcelableArrayList("devicesArray");
        AwesomeAdapter<Device> adapter = new AwesomeAdapter<Device>(getContext()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Row views are recycled, so both listeners below are set again on every bind to
                // point at the current device.
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.item_objects_child, parent, false);
                }
                Device device = getItem(position);
                ((TextView) convertView.findViewById(R.id.textView_device_name)).setText(device.name);
                CheckBox active = convertView.findViewById(R.id.checkBox_device_active);
                // active is kept as 1 (shown) or 0 (hidden); any other value shows as unchecked.
                active.setChecked(device.device_data.active == 1);
                active.setOnClickListener(view -> {
                    // The model is updated before the callback, so a row rebound after scrolling
                    // shows the new state.
                    device.device_data.active = active.isChecked() ? 1 : 0;
                    listener.onDeviceChangeActive(device.id, active.isChecked());
                });
                convertView.setOnClickListener(view -> listener.onDeviceSelected(device.id, true));
                return convertView;
            }
        };
        adapter.setArray(devices);
        ((ListView) root.findViewById(R.id.listView_bulk_devices)).setAdapter(adapter);
        root.findViewById(R.id.textView_show_all).setOnClickListener(view -> changeAll(devices, adapter, true));
        root.findViewById(R.id.textView_hide_all).setOnClickListener(view -> changeAll(devices, adapter, false));
        return root;
    }

    /**
     * Gives every device the same state and collects the ids in list order, then refreshes the
     * rows once and sends all ids in one batched call. An empty list still sends an empty id list.
     */
    private void changeAll(ArrayList<Device> devices, AwesomeAdapter<Device> adapter, boolean show) {
        ArrayList<Integer> ids = new ArrayList<>();
        for (Device device : devices) {
            device.device_data.active = show ? 1 : 0;
            ids.add(device.id);
        }
        adapter.notifyDataSetChanged();
        ((IDeviceListener) getActivity()).onDeviceChangeActive(ids, show);
    }
}
