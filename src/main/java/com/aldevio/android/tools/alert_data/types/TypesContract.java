/*
 * Links the types tab to its presenter: the view shows loading and redraws the custom events list,
 * while the presenter holds the type list, the selected type position and attribute value, and one
 * checkable list per type position, which the fragment reads and edits.
 */
package com.aldevio.android.tools.alert_data.types;

import com.aldevio.android.base.BasePresenter;
import com.aldevio.android.base.BaseView;
import com.aldevio.android.tools.alert_data.model.add_alert.CheckableItemDTO;
import com.aldevio.android.tools.alert_data.model.add_alert.Type;
import com.aldevio.android.tools.alert_data.model.edit_alert.Driver;
import com.aldevio.android.tools.alert_data.model.edit_alert.EventCustom;
import com.aldevio.android.tools.alert_data.model.edit_alert.Geofence;

import java.util.ArrayList;
import java.util.List;

/**
 * The alert editor's types tab: the alert type and the value its first attribute asks for.
 */
public interface TypesContract {
    interface View extends BaseView<Presenter> {
        void onLoadingStarted();

        void onLoadingFinished();

        /**
         * TypesFragment ignores both arguments and redraws from getCheckableItemList of the type
         * it shows.
         */
        void createCustomItemsLayout(Type type, int group);
    }

    interface Presenter extends BasePresenter {
        /**
         * TypesFragment clears the returned list in place before fetching custom events, so it
         * must be the list the presenter keeps.
         */
        List<CheckableItemDTO> getCheckableItemList(int position);

        void toggleCheckableItemList(boolean checked);

        /**
         * position counts every row of getCheckableItemList, header rows included.
         */
        void toggleCheckableItem(int position, boolean checked);

        int getSelectedTypePosition();

        void setSelectedTypePosition(int position);

        void getCustomEventsByDevices(Type selectedType, int selectedPosition);

        ArrayList<Integer> getSelectedDeviceIds();

        String getSelectedTypeName();

        String getSelectedAttributeName();

        String getSelectedAttributeType();

        void setSelectedAttributeValue(String attributeValue);

        ArrayList<String> getSelectedAttributeValues();

        /**
         * -1 means no value yet; TypesFragment compares against it.
         */
        Integer getSelectedAttributeValue();

        void setSelectedType(String type);

        boolean findOutSelectedTypePosition();

        void setCheckedGeofences(ArrayList<Geofence> selectedGeofences);

        void setCheckedDriversChanged(ArrayList<Driver> selectedDriversChanged);

        void setCheckedCustomEvents(ArrayList<EventCustom> selectedCustomEvents);

        void setTypes(ArrayList<Type> types);

        ArrayList<Type> getTypes();

        void generateCheckableItemList(int position);
    }
}
