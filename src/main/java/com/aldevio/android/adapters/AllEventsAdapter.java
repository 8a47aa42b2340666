/*
 * A RecyclerView adapter that shows Event objects in item_event rows and reports taps to a
 * listener. It keeps the caller's list reference rather than a copy, so clear and addAll change
 * that same list and then redraw every row. Each ViewHolder looks up its row views once and fills
 * them in bind. On a click, the holder maps its current adapter position back to an Event.
 */
package com.aldevio.android.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velmenex.R;
import com.aldevio.android.fragments.AllEventsFragment;
import com.aldevio.android.models.Event;
import com.aldevio.android.utils.EventsUtils;

import java.util.ArrayList;

public class AllEventsAdapter extends RecyclerView.Adapter<AllEventsAdapter.ViewHolder> {

    public static final String TAG = AllEventsAdapter.class.getSimpleName();
    /**
     * Shared with the caller, so changes made outside show only after a notify call.
     */
    public final ArrayList<Event> mList;
    public final AllEventsFragment.IEventClickListener mListener;

    public AllEventsAdapter(ArrayList<Event> list, AllEventsFragment.IEventClickListener listener) {
        mList = list;
        mListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        // Passes the parent so layout params apply, with attachToRoot false because RecyclerView
        // attaches the row itself.
        return new ViewHolder(layoutInflater.inflate(R.layout.item_event, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(mList.get(position));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView tvDeviceName;
        TextView tvDate;
        TextView tvMessage;
        TextView tvDetails;
        ImageView ivImage;

        ViewHolder(@NonNull View view) {
            super(view);
            tvDeviceName = (TextView) view.findViewById(R.id.textView_device_name);
            tvDate = (TextView) view.findViewById(R.id.textView_date);
            tvMessage = (TextView) view.findViewById(R.id.textView_message);
            tvDetails = (TextView) view.findViewById(R.id.textView_details);
            ivImage = (ImageView) view.findViewById(R.id.imageView_event_icon);
            view.setOnClickListener(this);
        }

        public void bind(Event item) {
            tvDeviceName.setText(item.device_name);
            // Drops the last three characters of time, so 12:30:45 becomes 12:30; a time shorter
            // than three characters would throw here.
            tvDate.setText(item.time.substring(0, item.time.length() - 3));
            tvMessage.setText(item.name);
            tvDetails.setText(item.detail);
            // EventsUtils maps the event type to the drawable resource id shown as the icon.
            ivImage.setImageResource(EventsUtils.getEventImageResource(item.type));
        }

        @Override
        public void onClick(View view) {
            // Reads the position at click time rather than bind time, so the right item is found
            // after inserts or removals; NO_POSITION means the row is being removed or not yet
            // laid out.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                Log.d(TAG, "onClick: position=" + position);
                Event event = mList.get(position);
                // Without a listener, the tap is only logged and a generic error toast is shown.
                if (mListener != null) {
                    mListener.onEventClick(event);
                } else {
                    Log.d(TAG, "onClick: mListener == null");
                    Toast.makeText(view.getContext(), R.string.errorHappened, Toast.LENGTH_SHORT)
                            .show();
                }
            } else {
                Log.d(TAG, "onClick: position == RecyclerView.NO_POSITION");
            }
        }
    }

    public void clear() {
        mList.clear();
        // Refreshes every row because the whole list was emptied, so no per-item change is
        // reported.
        notifyDataSetChanged();
    }

    public void addAll(ArrayList<Event> events) {
        mList.addAll(events);
        // New events are appended after the existing ones, and everything is redrawn.
        notifyDataSetChanged();
    }
}
