/*
 * Gson model of a tracked device. It moves between screens in Bundles by writing itself as one
 * JSON string and reading that string back with Gson, so fields travel as far as Gson serializes
 * them.
 */
package com.aldevio.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * A tracked device as the server sends it in device groups; parcelled as its JSON.
 */
public class Device implements Parcelable {
    public int                id;
    public String             name;
    public float              lat;
    public float              lng;
    public String             course;
    public int                speed;
    public String             online;
    public String             icon_color;
    public IconColors         icon_colors;
    public String             distance_unit_hour;
    public String             engine_status;
    public String             time;
    public String             stop_duration;
    public String             address;
    public List<TailItem>     tail;
    public ArrayList<Sensor>  sensors;
    public DeviceData         device_data;

    public static class DeviceData {
        public int    id;
        public Icon   icon;
        public String icon_type;
        public String course;
        /**
         * 1 when the device's marker is shown, 0 when hidden, as the bulk list reads and writes
         * it.
         */
        public int    active;
        public String tail_color;
    }

    public static final Creator<Device> CREATOR = new Creator<Device>() {
        @Override
        public Device createFromParcel(Parcel in) {
            // Reads the one string that writeToParcel writes, so the two must stay paired. Each
            // read builds a new object, so edits to it do not reach the sender's Device.
            return new Gson().fromJson(in.readString(), Device.class);
        }

        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole object, nested data included, goes out as a single string.
        dest.writeString(new Gson().toJson(this));
    }

    @Override
    public String toString() {
        return name;
    }
}
