package com.aldevio.android.tools.alert_data.devices;

import com.aldevio.android.base.BasePresenter;
import com.aldevio.android.base.BaseView;

import java.util.ArrayList;

/**
 * The alert editor's devices tab: the alert's name and its devices.
 */
public interface DevicesContract {
    interface View extends BaseView<Presenter> {
    }

    interface Presenter extends BasePresenter {
        void setName(String name);

        String getName();

        void setSelectedDevices(ArrayList<Integer> deviceIds);

        ArrayList<Integer> getSelectedDeviceIds();
    }
}
