/*
 * Builds a read-only table for the device whose id the preference manager holds as selected, found
 * in MapActivity's mAllDevices. Seven fixed rows (status, speed, engine, time, stop duration,
 * address, position) are built as Sensor objects with id -1, so they share one row layout with the
 * device's own sensors, which follow them. When the device has no address text, getAddress asks
 * the platform Geocoder, which blocks the calling thread.
 */
package com.aldevio.android.fragments;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.velmenex.R;
import com.aldevio.android.MapActivity;
import com.aldevio.android.adapters.AwesomeAdapter;
import com.aldevio.android.models.Device;
import com.aldevio.android.models.Sensor;
import com.aldevio.android.utils.MainApplication;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The sliding bar's object details tab: the selected device's state and sensors, as the map's
 * last answer from the server has them.
 */
public class ObjectDetailsFragment extends Fragment {
    public static final String TAG = ObjectDetailsFragment.class.getSimpleName();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_object_details, container, false);
        // If the list is null or holds no device with the selected id, the bare layout is returned
        // with no name and no rows.
        Device device = findSelectedDevice();
        if (device == null) {
            return root;
        }
        ((TextView) root.findViewById(R.id.textView_object_name)).setText(device.name);
        // A null or empty address falls back to the geocoder; if that finds nothing, the row shows
        // an empty value.
        String address = device.address == null || device.address.isEmpty()
                ? getAddress(getContext(), device.lat, device.lng) : device.address;
        ArrayList<Sensor> rows = new ArrayList<>();
        rows.add(new Sensor(-1, "online", getString(R.string.object_status), device.online, null));
        // Speed and unit are joined with a space; for example, 54 and "km/h" give "54 km/h".
        rows.add(new Sensor(-1, "speed", getString(R.string.speed), device.speed + " " + device.distance_unit_hour, null));
        rows.add(new Sensor(-1, "engine", getString(R.string.object_engine), device.engine_status, null));
        rows.add(new Sensor(-1, "time", getString(R.string.object_time), device.time, null));
        rows.add(new Sensor(-1, "stop_duration", getString(R.string.object_stop_duration), device.stop_duration, null));
        rows.add(new Sensor(-1, "address", getString(R.string.object_address), address, null));
        // The float coordinates print in Java's shortest float form; for example, 54.6872 and
        // 25.2797 give "54.6872, 25.2797".
        rows.add(new Sensor(-1, "position", getString(R.string.object_position), device.lat + ", " + device.lng, null));
        // The device's own sensors follow the fixed rows in their server order; a null list adds
        // nothing.
        if (device.sensors != null) {
            rows.addAll(device.sensors);
        }
        AwesomeAdapter<Sensor> adapter = new AwesomeAdapter<Sensor>(getContext()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.item_object_details_fragment_sensors, parent, false);
                }
                Sensor row = getItem(position);
                ((TextView) convertView.findViewById(R.id.textView_sensor_name)).setText(row.name);
                ((TextView) convertView.findViewById(R.id.textView_sensor_value)).setText(row.value);
                return convertView;
            }
        };
        adapter.setArray(rows);
        ((ListView) root.findViewById(R.id.listView_object_details)).setAdapter(adapter);
        return root;
    }

    private Device findSelectedDevice() {
        // The cast requires a MapActivity host; a null device list is treated as no match.
        ArrayList<Device> devices = ((MapActivity) getActivity()).mAllDevices;
        int selectedId = MainApplication.get().getPrefManager().getSelectedDeviceID();
        if (devices != null) {
            for (Device device : devices) {
                if (device.id == selectedId) {
                    return device;
                }
            }
        }
        return null;
    }

    /**
     * The first address line the device's geocoder finds for the position, or "" if it finds none.
     */
    public static String getAddress(Context context, double lat, double lng) {
        try {
            // maxResults of 1 keeps only the best match. IOException (no network or no service)
            // and IllegalArgumentException (latitude outside -90..90 or longitude outside
            // -180..180) are logged and give "".
            List<Address> addresses = new Geocoder(context).getFromLocation(lat, lng, 1);
            // An address whose first line is null counts as no result.
            if (addresses != null && !addresses.isEmpty() && addresses.get(0).getAddressLine(0) != null) {
                return addresses.get(0).getAddressLine(0);
            }
        } catch (IOException | IllegalArgumentException e) {
            Log.e(TAG, "getAddress: error=", e);
        }
        return "";
    }
}
