package com.aldevio.android.tools.alert_data.notifications.model;

import java.util.LinkedHashMap;

/**
 * The checked notification channels of an alert: channel id to its input (an address, a number or
 * "").
 */
public class SelectedNotifications extends LinkedHashMap<String, String> {
}
