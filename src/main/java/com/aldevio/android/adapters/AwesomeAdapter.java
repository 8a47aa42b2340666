package com.aldevio.android.adapters;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * A list adapter over an array of T; subclasses draw the rows in getView. It adds no inflater or
 * string helpers, so anonymous subclasses use those of the screen that creates them.
 */
public abstract class AwesomeAdapter<T> extends BaseAdapter {
    private ArrayList<T> mArray = new ArrayList<>();

    public AwesomeAdapter(Context context) {
    }

    public void setArray(ArrayList<T> array) {
        mArray = array;
        notifyDataSetChanged();
    }

    public ArrayList<T> getArray() {
        return mArray;
    }

    @Override
    public int getCount() {
        return mArray.size();
    }

    @Override
    public T getItem(int position) {
        return mArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
