/*
 * The devices that can take commands, split into those reached by GPRS and by SMS.
 */
package com.aldevio.android.api.responses;

import com.aldevio.android.models.SendCommandDevice;

import java.util.ArrayList;

public class SendCommandData {
    public ArrayList<SendCommandDevice> devices_gprs;
    public ArrayList<SendCommandDevice> devices_sms;
}
