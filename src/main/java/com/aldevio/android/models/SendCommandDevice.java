package com.aldevio.android.models;

/**
 * A device that commands can be sent to; value is its name, which the device lists show.
 */
public class SendCommandDevice {
    public int    id;
    public String value;

    @Override
    public String toString() {
        return value;
    }
}
