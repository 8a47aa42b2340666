/*
 * Rows of history points in list order: each shows the point's time and, for every sensor of the
 * history (given as JSON), its reading at that point with the sensor's sufix. A tapped row reports
 * its adapter position to the listener.
 */
package com.aldevio.android.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldevio.android.models.HistoryItemCoord;
import com.aldevio.android.models.HistorySensor;
import com.aldevio.android.models.HistorySensorData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velmenex.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class ItemHistoryAdapter extends RecyclerView.Adapter<ItemHistoryAdapter.ViewHolder> {

    private final Context mContext;
    private final ArrayList<HistoryItemCoord> mList;
    /**
     * Parsed once in the constructor, so sensorsJson must hold a JSON array of sensors; the order
     * of this list sets the order of readings within each row.
     */
    private final ArrayList<HistorySensor> mSensors;
    /**
     * One formatter for all rows, in the device's default locale; format receives getTimestamp's
     * result, so that must be a Date or a Number of epoch milliseconds.
     */
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private ItemPositionClickListener mListener;

    public ItemHistoryAdapter(Context context, ArrayList<HistoryItemCoord> list, String sensorsJson) {
        mContext = context;
        mList = list;
        // The anonymous TypeToken subclass keeps the generic type ArrayList<HistorySensor>, so
        // Gson builds HistorySensor elements instead of plain maps.
        mSensors = new Gson().fromJson(sensorsJson, new TypeToken<ArrayList<HistorySensor>>() {
        }.getType());
    }

    /**
     * Only one listener is held: a later call replaces it, and null turns taps off.
     */
    public void setItemClickLiistener(ItemPositionClickListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.adapter_history_item_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        HistoryItemCoord item = mList.get(position);
        holder.time.setText(mDateFormat.format(item.getTimestamp()));
        StringBuilder values = new StringBuilder();
        // A point with no sensor data gets an empty values line but still shows its time.
        if (item.sensors_data != null) {
            // Sensors are the outer loop, so their order wins: sensors [Speed "km/h", Fuel "l"]
            // with data {Fuel 12.6, Speed 54.4} give "Speed: 54km/h, Fuel: 13l".
            for (HistorySensor sensor : mSensors) {
                for (HistorySensorData data : item.sensors_data) {
                    if (data.id.equals(sensor.id)) {
                        // The separator goes only between entries, never before the first.
                        if (values.length() > 0) values.append(", ");
                        values.append(sensor.name).append(": ").append(Math.round(data.value)).append(sensor.sufix);
                    }
                }
            }
        }
        holder.values.setText(values);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Not static, so onClick reads the adapter's current mListener when the tap happens.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView time;
        TextView values;

        ViewHolder(@NonNull View view) {
            super(view);
            time = (TextView) view.findViewById(R.id.row_time);
            values = (TextView) view.findViewById(R.id.row_values);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // NO_POSITION comes back while the row is being removed or the data is changing; such
            // taps are dropped.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION && mListener != null) {
                mListener.onItemClick(position);
            }
        }
    }

    public interface ItemPositionClickListener {
        void onItemClick(int position);
    }
}
