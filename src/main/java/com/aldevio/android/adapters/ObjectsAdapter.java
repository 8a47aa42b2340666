/*
 * Groups come from setArray and are shown in the order held; each group's children are its items
 * list. Nothing here calls notifyDataSetChanged, so after setArray the caller must refresh the
 * list view. A check-box tap writes the new state into the Device object itself and passes the id
 * and state to the IDeviceListener; a tap on the rest of the row passes the id with true.
 */
package com.aldevio.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.velmenex.R;
import com.aldevio.android.api.responses.GetDevicesItem;
import com.aldevio.android.interfaces.IDeviceListener;
import com.aldevio.android.models.Device;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The map drawer's device list: groups by title, their devices as children. A tapped device is
 * selected; its check box shows or hides its marker.
 */
public class ObjectsAdapter extends BaseExpandableListAdapter {
    private final Context mContext;
    private final IDeviceListener mListener;
    private ArrayList<GetDevicesItem> mGroups;
    /**
     * Read only in setArray, so changing it reorders nothing until setArray runs again. The
     * constructor calls setArray while this is still false, so the first list is never sorted.
     */
    private boolean mShouldSortByABC;

    public ObjectsAdapter(Context context, ArrayList<GetDevicesItem> groups, IDeviceListener listener) {
        mContext = context;
        mListener = listener;
        setArray(groups);
    }

    public boolean getShouldSortByABC() {
        return mShouldSortByABC;
    }

    public void setShouldSortByABC(boolean shouldSortByABC) {
        mShouldSortByABC = shouldSortByABC;
    }

    /**
     * While sorting is on, a sorted copy is kept, so the caller's list stays in server order.
     */
    @SuppressWarnings("unchecked")
    public void setArray(ArrayList<GetDevicesItem> groups) {
        if (mShouldSortByABC) {
            groups = new ArrayList<>(groups);
            // Titles "bus", "Alpha", "car" come out as Alpha, bus, car, because case is ignored.
            Collections.sort(groups, DeviceTitleComparator.INSTANCE);
        }
        // Unsorted, the caller's list object is held as it is, so later changes to it show after a
        // refresh.
        mGroups = groups;
    }

    @Override
    public int getGroupCount() {
        return mGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mGroups.get(groupPosition).items.size();
    }

    @Override
    public GetDevicesItem getGroup(int groupPosition) {
        return mGroups.get(groupPosition);
    }

    @Override
    public Device getChild(int groupPosition, int childPosition) {
        return mGroups.get(groupPosition).items.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are positions and hasStableIds is false, so the same group can get another id
        // after a re-sort.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are the device ids, not positions.
        return getChild(groupPosition, childPosition).id;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_objects_group, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.textView_group_title)).setText(getGroup(groupPosition).title);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_objects_child, parent, false);
        }
        Device device = getChild(groupPosition, childPosition);
        ((TextView) convertView.findViewById(R.id.textView_device_name)).setText(device.name);
        CheckBox active = convertView.findViewById(R.id.checkBox_device_active);
        // Recycled rows get their state reset here and a fresh listener bound to this device, so a
        // reused row never reports the device it showed before.
        active.setChecked(device.device_data.active == 1);
        // A click listener, not a checked-change listener, so the setChecked call above does not
        // report a change the user never made.
        active.setOnClickListener(view -> {
            // The row keeps the choice until the server sends this device again
            device.device_data.active = active.isChecked() ? 1 : 0;
            mListener.onDeviceChangeActive(device.id, active.isChecked());
        });
        // The row and its check box act on their own: tapping the box toggles the marker, tapping
        // elsewhere selects.
        convertView.setOnClickListener(view -> mListener.onDeviceSelected(device.id, true));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
