package com.aldevio.android.tools.alert_data.schedules.model;

import java.util.ArrayList;

/**
 * The ids of the schedules an alert is active in.
 */
public class SelectedSchedules extends ArrayList<Integer> {
}
