/*
 * Feeds a RecyclerView one row per Sensor, inflating item_object_details_fragment_sensors and
 * filling its two text views from the sensor's name and value. The adapter holds the very list
 * passed to its constructor, and addAll refills that same list object, so the caller's list
 * changes with it.
 */
package com.aldevio.android.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velmenex.R;
import com.aldevio.android.models.Sensor;

import java.util.ArrayList;

// The selected device's sensors in the map's horizontal strip: name and value per row
public class DeviceSensorsAdapter extends RecyclerView.Adapter<DeviceSensorsAdapter.ViewHolder> {
    /**
     * The constructor's list itself, not a copy; it must not be null, since addAll, getItemCount
     * and binding all use it.
     */
    private final ArrayList<Sensor> mSensors;
    private final Context mContext;

    public DeviceSensorsAdapter(ArrayList<Sensor> sensors, Context context) {
        mSensors = sensors;
        mContext = context;
    }

    /**
     * Shows these sensors instead of the ones shown before; null shows none.
     */
    public void addAll(ArrayList<Sensor> sensors) {
        // Clearing first means a null argument leaves the strip empty, and notifyDataSetChanged
        // then redraws every row rather than animating single changes.
        mSensors.clear();
        if (sensors != null) {
            mSensors.addAll(sensors);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_object_details_fragment_sensors, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Sensor sensor = mSensors.get(position);
        holder.tvName.setText(sensor.name);
        holder.tvValue.setText(sensor.value);
    }

    @Override
    public int getItemCount() {
        return mSensors.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvName;
        final TextView tvValue;

        ViewHolder(View view) {
            super(view);
            tvName = view.findViewById(R.id.textView_sensor_name);
            tvValue = view.findViewById(R.id.textView_sensor_value);
        }
    }
}
