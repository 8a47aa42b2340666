package com.aldevio.android.tools.alert_data.geofencing;

import com.aldevio.android.base.BasePresenter;
import com.aldevio.android.base.BaseView;

import java.util.ArrayList;

/**
 * The alert editor's geofencing tab: where the alert applies (0 anywhere, 1 in, 2 out of the
 * checked geofences).
 */
public interface GeofencingContract {
    interface View extends BaseView<Presenter> {
    }

    interface Presenter extends BasePresenter {
        void setZoneType(Integer zoneType);

        Integer getZoneType();

        void setSelectedZones(ArrayList<Integer> zoneIds);

        ArrayList<Integer> getSelectedZones();
    }
}
