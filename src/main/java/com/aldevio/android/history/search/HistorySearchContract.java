/*
 * Declares the contract between the history search screen, its presenter and the device-loading
 * interactor. The view receives display commands, the presenter receives user actions, and the
 * interactor reports the device list back through a finished/failure listener that the presenter
 * implements.
 */
package com.aldevio.android.history.search;

import android.app.Activity;
import android.support.v4.app.FragmentManager;

import com.aldevio.android.api.responses.GetDevicesItem;
import com.aldevio.android.models.Device;

import java.util.ArrayList;

/**
 * Contract for History search MVP (Model View Presenter)
 */

public class HistorySearchContract {

    /**
     *  Main View (MVP) responsible for managing views
     */
    public interface MainView {

        void showProgress();

        void hideProgress();

        void setSpinnerAdapter(ArrayList<Device> deviceArrayList);

        void setFromDate(String dateString);

        void setToDate(String dateString);

        /**
         * Called only after the presenter has accepted the values; dates arrive as "yyyy-MM-dd"
         * and times as "HH:mm".
         */
        void startSearch(int deviceId, String fromDate, String fromTime, String toDate, String toTime);

        void showError();

        void showInterentError();
    }

    /**
     *  On Finish listener responsible for interaction and calls from interactor to presenter/main view
     */

    interface GetDeviceIntractor {
        interface OnFinishedListener {
            /**
             * Receives groups rather than devices; the presenter flattens each group's items into
             * one list.
             */
            void onFinished(ArrayList<GetDevicesItem> deviceGroups);

            /**
             * Any load error comes through here, and the presenter then leaves the screen for the
             * map.
             */
            void onFailure(Throwable t);
        }

        void getDeviceArrayList(OnFinishedListener onGetDeviceList);
    }

    /**
     *  Presenter
     */

    interface HistorySearchPresenter {

        void getDeviceList();

        void getCustomFromDate(FragmentManager fragmetManager);

        void getCustomToDate(FragmentManager fragmetManager);

        void getBack(Activity activity);

        /**
         * Accepts the split strings; the presenter rejects the call only when all four are empty.
         */
        void getSearchValues(int deviceId, String fromDate, String fromTime, String toDate, String toTime);
    }
}
