/*
 * Holds the state behind a screen where the user picks an alert type and ticks options for it, and
 * fills that state either from the type's own attribute options or from a server request for
 * custom events on the chosen devices. The outer checkable list has one inner list per entry in
 * mTypes, and most methods read and write only the inner list at mSelectedTypePosition, where -1
 * means unset. Callers are expected to call setTypes first, then setSelectedType and
 * findOutSelectedTypePosition, and only then generate or request the item lists. Selections from
 * an alert being edited arrive through the setChecked methods and are used to pre-check matching
 * items.
 */
package com.aldevio.android.tools.alert_data.types;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.common.internal.Preconditions;
import com.velmenex.R;
import com.aldevio.android.api.API;
import com.aldevio.android.tools.alert_data.AlertsNavigationActivity;
import com.aldevio.android.tools.alert_data.model.add_alert.CheckableItemDTO;
import com.aldevio.android.tools.alert_data.model.add_alert.Type;
import com.aldevio.android.tools.alert_data.model.edit_alert.Driver;
import com.aldevio.android.tools.alert_data.model.edit_alert.EventCustom;
import com.aldevio.android.tools.alert_data.model.edit_alert.Geofence;
import com.aldevio.android.tools.alert_data.types.model.GetCustomEventsByDeviceResult;
import com.aldevio.android.utils.DataSaver;
import com.aldevio.android.utils.LanguageHelper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Presenter for the types view; it registers itself with the view when constructed and reports
 * progress and errors back through that view.
 */
public class TypesPresenter implements TypesContract.Presenter {

    public static final String TAG = TypesPresenter.class.getSimpleName();
    public final TypesContract.View mView;
    /**
     * Indexed first by type position and then by row; each inner list holds the rows currently
     * shown for that type, including header rows for custom events.
     */
    public ArrayList<ArrayList<CheckableItemDTO>> mCheckableItemsList;
    private final Context mContext;
    private final SharedPreferences mPreferences;
    private ArrayList<Geofence> mSelectedGeofences;
    private ArrayList<Driver> mSelectedDriversChanged;
    private ArrayList<EventCustom> mSelectedCustomEvents;
    /**
     * Stays -1 until findOutSelectedTypePosition matches a type, so items are pre-checked only
     * when their type is the one the edited alert already had.
     */
    private int mEditAlertDataSelectedPosition = -1;
    /**
     * Starts at 0 rather than -1, so the first type counts as selected before any explicit choice.
     */
    public int mSelectedTypePosition = 0;
    /**
     * One value per type, with -1 for unset; it is sized to mTypes when first needed, so it
     * depends on setTypes having run before.
     */
    private ArrayList<Integer> mSelectedAttributeValues;
    /**
     * A single dash means no type chosen; findOutSelectedTypePosition refuses to search while this
     * value is still set.
     */
    private String mType = "-";
    private ArrayList<Type> mTypes = new ArrayList<>();

    public TypesPresenter(Context context, TypesContract.View view) {
        mContext = context;
        mView = Preconditions.checkNotNull(view, "view cannot be null!");
        // The view gets this presenter before any other call, so its callbacks can reach back into
        // this object.
        mView.setPresenter(this);
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public List<CheckableItemDTO> getCheckableItemList(int position) {
        // Builds the outer list on first use, so the view can ask for items before any generate
        // call has run.
        if (mCheckableItemsList == null) {
            initCheckableList(position);
        }
        // The guard compares the argument with the outer list's size, but the list returned is
        // always the one for the selected type, not the one at the argument's index.
        if (mSelectedTypePosition != -1 && position != -1 && mCheckableItemsList.size() >= position) {
            return mCheckableItemsList.get(mSelectedTypePosition);
        } else {
            Log.e(TAG, "getCheckableItemList: mSelectedTypePosition == Default.UNSET_INT");
            return new ArrayList<>();
        }
    }

    @Override
    public void toggleCheckableItemList(boolean checked) {
        // Checks or unchecks every row of the selected type, header rows included, so a select-all
        // also changes what getSelectedAttributeValues returns.
        if (mSelectedTypePosition != -1) {
            for (CheckableItemDTO item : mCheckableItemsList.get(mSelectedTypePosition)) {
                item.setChecked(checked);
            }
        } else {
            Log.e(TAG, "toggleCheckableItemList: mSelectedTypePosition == Default.UNSET_INT");
        }
    }

    @Override
    public void toggleCheckableItem(int position, boolean checked) {
        if (position != -1) {
            // Here position indexes a row inside the selected type's inner list; the size check is
            // made against the outer list of types.
            if (mCheckableItemsList != null && mCheckableItemsList.size() >= position && mSelectedTypePosition != -1) {
                mCheckableItemsList.get(mSelectedTypePosition).get(position).setChecked(checked);
            } else {
                Log.e(TAG, "toggleCheckableItem: mCheckableItemsList == null || mCheckableItemsList.size < position || mSelectedTypePosition == Default.UNSET_INT");
            }
        } else {
            Log.e(TAG, "toggleCheckableItem: position == null");
        }
    }

    @Override
    public int getSelectedTypePosition() {
        return mSelectedTypePosition;
    }

    @Override
    public void setSelectedTypePosition(int position) {
        mSelectedTypePosition = position;
    }

    @Override
    public void getCustomEventsByDevices(Type selectedType, int selectedPosition) {
        // The view shows loading at once; every branch of the callbacks below ends it again with
        // onLoadingFinished.
        mView.onLoadingStarted();
        String apiKey = (String) DataSaver.getInstance(mContext).load("api_key");
        String language = LanguageHelper.getLanguage(mContext);
        // Device ids come from the hosting activity; a null result is replaced by an empty list,
        // so the request is still sent with no ids.
        ArrayList<Integer> deviceIds = getSelectedDeviceIds();
        if (deviceIds == null) {
            deviceIds = new ArrayList<>();
        }
        Call<GetCustomEventsByDeviceResult> getCustomEventsByDeviceResultCall = API.getAlertsApi(mContext).getCustomEventsByDevice(apiKey, language, deviceIds);
        // Retrofit runs the request asynchronously and calls back on success or failure; the
        // fields read inside the callbacks are the values at response time, not at call time.
        getCustomEventsByDeviceResultCall.enqueue(new Callback<GetCustomEventsByDeviceResult>() {
            @Override
            public void onResponse(Call<GetCustomEventsByDeviceResult> call, Response<GetCustomEventsByDeviceResult> response) {
                if (response.isSuccessful()) {
                    GetCustomEventsByDeviceResult result = response.body();
                    if (result == null) {
                        Log.d(TAG, "onResponse: result=null");
                        mView.onLoadingFinished();
                        mView.onError(R.string.errorHappened);
                    } else {
                        // If no type is selected when the response arrives, loading ends without
                        // an error message and nothing is built.
                        if (mSelectedTypePosition != -1) {

                            // header row of the first group
                            CheckableItemDTO firstData = new CheckableItemDTO();
                            // Fixed id marking this row as a header, so it is not a real event id;
                            // it is still returned by getSelectedAttributeValues if the row is
                            // checked.
                            firstData.setId(99);
                            firstData.setItemText(result.get0().getName());
                            Log.d("first", result.get0().getName());
                            firstData.setChecked(false);
                            // Makes sure an inner list exists for the selected type before rows
                            // are appended to it.
                            initCheckableList(mSelectedTypePosition);
                            int firstSize = result.get0().getItems().size();
                            int secondSize = result.get1().getItems().size();
                            int firstHeaderRows = 0;
                            if (firstSize > 0) {
                                firstHeaderRows = 1;
                            }
                            int secondHeaderRows = 0;
                            if (secondSize > 0) {
                                secondHeaderRows = 1;
                            }
                            // Total rows when complete: each non-empty group adds its items plus
                            // one header. With 3 items in the first group and 2 in the second, the
                            // list holds 3 + 2 + 1 + 1 = 7 rows.
                            int finalsize = firstSize + secondSize + firstHeaderRows + secondHeaderRows;
                            // Rows are appended only while the list is below the final size, so a
                            // repeat response with the same group sizes adds no duplicates to a
                            // list that is already full.
                            if (firstHeaderRows == 1 && mCheckableItemsList.get(mSelectedTypePosition).size() < finalsize) {
                                mCheckableItemsList.get(mSelectedTypePosition).add(firstData);
                            }
                            for (int i = 0; i < firstSize; i++) {
                                if (result.get0().getItems().get(i) != null) {
                                    String itemText = result.get0().getItems().get(i).getValue();
                                    CheckableItemDTO checkableData = new CheckableItemDTO();
                                    checkableData.setItemText(itemText);
                                    checkableData.setId(result.get0().getItems().get(i).getId());

                                    if (mCheckableItemsList.get(mSelectedTypePosition).size() < finalsize) {
                                        // Pre-checks the row only when the requested position is
                                        // the edited alert's type and its id appears among the
                                        // saved custom events.
                                        checkableData.setChecked(isCustomEventSelected(selectedPosition, checkableData.getId()));
                                        mCheckableItemsList.get(mSelectedTypePosition).add(checkableData);
                                    } else {
                                        // Once the list is full, the new row object only copies
                                        // the checked state of the existing row at the same index
                                        // and is not stored.
                                        checkableData.setChecked(mCheckableItemsList.get(mSelectedTypePosition).get(i).isChecked());
                                    }

                                } else {
                                    Log.e(TAG, "getCustomEventsByDevices: mTypes.get(i).getAttributes().get(0).getOptions() == null");
                                }
                            }
                            // header row of the second group
                            CheckableItemDTO customEventData = new CheckableItemDTO();
                            customEventData.setId(98);
                            customEventData.setItemText(result.get1().getName());
                            Log.d("second", result.get1().getName());
                            customEventData.setChecked(false);

                            // Because of the size limit, this header is skipped when the second
                            // group is empty. With 0 first items and 2 second items, the final
                            // size is 3: header 98 and then the two events.
                            if (mCheckableItemsList.get(mSelectedTypePosition).size() < finalsize) {
                                mCheckableItemsList.get(mSelectedTypePosition).add(customEventData);
                            }
                            for (int j = 0; j < secondSize; j++) {
                                if (result.get1().getItems().get(j) != null) {
                                    String itemText = result.get1().getItems().get(j).getValue();
                                    CheckableItemDTO checkableItem = new CheckableItemDTO();
                                    checkableItem.setItemText(itemText);
                                    checkableItem.setId(result.get1().getItems().get(j).getId());

                                    if (mCheckableItemsList.get(mSelectedTypePosition).size() < finalsize) {
                                        checkableItem.setChecked(isCustomEventSelected(selectedPosition, checkableItem.getId()));
                                        mCheckableItemsList.get(mSelectedTypePosition).add(checkableItem);
                                    } else {
                                        // Uses j from zero, so it reads the state of the list's
                                        // leading rows, not the rows this group filled in.
                                        checkableItem.setChecked(mCheckableItemsList.get(mSelectedTypePosition).get(j).isChecked());
                                    }
                                } else {
                                    Log.e(TAG, "getCustomEventsByDevices: mTypes.get(i).getAttributes().get(0).getOptions() == null");
                                }
                            }

                            // secondHeaderRows is 1 only when the second group has items, so the
                            // view receives 0 or 1.
                            mView.createCustomItemsLayout(selectedType, secondHeaderRows);

                            mView.onLoadingFinished();


                        } else {
                            // A response received with no selected type ends the loading state
                            // without showing an error.
                            Log.e(TAG, "onResponse: mSelectedTypePosition == Default.UNSET_INT");
                            mView.onLoadingFinished();
                        }
                    }
                } else {
                    // A non-2xx status is logged with its code and error body, and the user sees
                    // the generic error.
                    Log.e(TAG, "onResponse: statusCode=" + response.code() + ", errorBody=" + response.errorBody());
                    mView.onLoadingFinished();
                    mView.onError(R.string.errorHappened);
                }
            }

            @Override
            public void onFailure(Call<GetCustomEventsByDeviceResult> call, Throwable t) {
                Log.e(TAG, "onFailure: error=" + t.getMessage());
                mView.onLoadingFinished();
                // Transport failures, such as no connection or a timeout, get a network-specific
                // message instead of the generic one.
                mView.onError(R.string.check_network_connection);
            }
        });
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public ArrayList<Integer> getSelectedDeviceIds() {
        // Requires the context passed to the constructor to be an AlertsNavigationActivity; any
        // other context makes this cast throw ClassCastException.
        return ((AlertsNavigationActivity) mContext).getSelectedDeviceIds();
    }

    @Override
    public String getSelectedTypeName() {
        // Returns the dash placeholder when the types list does not reach the selected position,
        // for example before setTypes has supplied enough types.
        if (mTypes.size() > mSelectedTypePosition) {
            return mTypes.get(mSelectedTypePosition).getType();
        } else {
            return "-";
        }
    }

    @Override
    public String getSelectedAttributeName() {
        if (mTypes.size() > mSelectedTypePosition) {
            // Only the first attribute of a type is used, here and in every other attribute lookup
            // in this presenter.
            return mTypes.get(mSelectedTypePosition).getAttributes().get(0).getName();
        } else {
            return "-";
        }
    }

    @Override
    public String getSelectedAttributeType() {
        if (mTypes.size() > mSelectedTypePosition) {
            return mTypes.get(mSelectedTypePosition).getAttributes().get(0).getType();
        } else {
            return "-";
        }
    }

    @Override
    public void setSelectedAttributeValue(String attributeValue) {
        // The slots are created on demand, with one -1 per type currently in mTypes.
        if (mSelectedAttributeValues == null) {
            initSelectedAttributeValues();
        }
        try {
            // For example "12" stores 12 in the selected type's slot; "abc" fails to parse and is
            // handled below.
            Integer attributeValueInteger = Integer.valueOf(attributeValue);
            if (mSelectedTypePosition != -1) {
                mSelectedAttributeValues.set(mSelectedTypePosition, attributeValueInteger);
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, "getSelectedAttributeValue: NumberFormatException=", e);
            if (mSelectedTypePosition != -1) {
                // The stored value for the selected type goes back to unset; the list length does
                // not change.
                mSelectedAttributeValues.set(mSelectedTypePosition, -1);
            }
            // The error is shown to the user whether or not a type is selected.
            mView.onError(R.string.errorHappened);
        }
    }

    private void initSelectedAttributeValues() {
        mSelectedAttributeValues = new ArrayList<>();
        // Only the count of types matters; each type adds one -1 slot, so the list indexes line up
        // with mTypes.
        for (Type type : mTypes) {
            mSelectedAttributeValues.add(-1);
        }
    }

    @Override
    public ArrayList<String> getSelectedAttributeValues() {
        // Collects the ids of checked rows as strings, in row order; nothing checked, or no list
        // yet, gives an empty list.
        ArrayList<String> checkedItemIds = new ArrayList<>();

        if (mSelectedTypePosition != -1) {
            // This check assumes an inner list exists at the selected position once the outer list
            // has been created.
            if (mCheckableItemsList != null && mCheckableItemsList.get(mSelectedTypePosition).size() > 0) {
                for (int i = 0; i < mCheckableItemsList.get(mSelectedTypePosition).size(); i++) {
                    if (mCheckableItemsList.get(mSelectedTypePosition).get(i).isChecked()) {
                        checkedItemIds.add(String.valueOf(mCheckableItemsList.get(mSelectedTypePosition).get(i).getId()));
                    }
                }
            } else {
                Log.e(TAG, "getSelectedAttributeValues: mCheckableItemsList == null");
            }
        } else {
            Log.e(TAG, "getSelectedAttributeValues: mSelectedTypePosition == Default.UNSET_INT");
        }

        return checkedItemIds;
    }

    @Override
    public void setSelectedType(String type) {
        mType = type;
    }

    @Override
    public boolean findOutSelectedTypePosition() {
        // Linear search by type string; the first match wins. A name that matches no type returns
        // false without an error, while a missing name reports one.
        if (mTypes != null && !mType.equals("-")) {
            for (int i = 0; i < mTypes.size(); i++) {
                if (mTypes.get(i).getType().equals(mType)) {
                    mSelectedTypePosition = i;
                    // Also records the edited alert's type, which turns on pre-checking of its
                    // saved geofences, drivers and custom events.
                    mEditAlertDataSelectedPosition = i;
                    return true;
                }
            }
        } else {
            Log.e(TAG, "findOutSelectedTypePosition: mTypes == null || mType.equals(Default.UNSET_STRING)");
            mView.onError(R.string.errorHappened);
        }
        return false;
    }

    @Override
    public Integer getSelectedAttributeValue() {
        // The first call only creates the slots and reports unset, without reading them.
        if (mSelectedAttributeValues == null) {
            initSelectedAttributeValues();
            return -1;
        } else {
            if (mSelectedTypePosition != -1) {
                return mSelectedAttributeValues.get(mSelectedTypePosition);
            } else {
                return -1;
            }
        }
    }

    @Override
    public void setCheckedGeofences(ArrayList<Geofence> selectedGeofences) {
        // A null list is rejected and reported, and any selection stored earlier is kept.
        if (selectedGeofences != null) {
            mSelectedGeofences = selectedGeofences;
        } else {
            Log.e(TAG, "setCheckedGeofences: list == null");
            mView.onError(R.string.errorHappened);
        }
    }

    @Override
    public void setCheckedDriversChanged(ArrayList<Driver> selectedDriversChanged) {
        if (selectedDriversChanged != null) {
            mSelectedDriversChanged = selectedDriversChanged;
        } else {
            Log.e(TAG, "setCheckedDriversChanged: list == null");
            mView.onError(R.string.errorHappened);
        }
    }

    @Override
    public void setCheckedCustomEvents(ArrayList<EventCustom> selectedCustomEvents) {
        if (selectedCustomEvents != null) {
            mSelectedCustomEvents = selectedCustomEvents;
        } else {
            Log.e(TAG, "setCheckedCustomEvents: list == null");
            mView.onError(R.string.errorHappened);
        }
    }

    @Override
    public void setTypes(ArrayList<Type> types) {
        // Stored by reference and not copied; the slot lists already built keep their sizes even
        // when a new types list is set.
        mTypes = types;
    }

    @Override
    public ArrayList<Type> getTypes() {
        return mTypes;
    }

    @Override
    public void generateCheckableItemList(int position) {
        if (position != -1) {
            // Guards the argument only against -1 and against exceeding the list's size; the
            // options come from the type at position, while rows are stored under the selected
            // type.
            if (mTypes != null && mTypes.size() >= position && mTypes.get(position).getAttributes() != null) {
                if (mSelectedTypePosition != -1) {
                    initCheckableList(position);
                    // Missing options count as zero, so no rows are produced for such a type.
                    int optionsLastPosition = mTypes.get(position).getAttributes().get(0).getOptions() != null ? mTypes.get(position).getAttributes().get(0).getOptions().size() : 0;
                    for (int i = 0; i < optionsLastPosition; i++) {
                        if (mTypes.get(position).getAttributes().get(0).getOptions() != null) {
                            String itemText = mTypes.get(position).getAttributes().get(0).getOptions().get(i).getName();
                            CheckableItemDTO checkableItemDTO = new CheckableItemDTO();
                            checkableItemDTO.setItemText(itemText);
                            // Option ids arrive as strings and are parsed here; an id that is not
                            // numeric throws NumberFormatException out of this method.
                            checkableItemDTO.setId(Integer.valueOf(mTypes.get(position).getAttributes().get(0).getOptions().get(i).getId()));
                            // Only geofence, driver and custom types produce rows; any other type
                            // string leaves the inner list unchanged.
                            switch (mTypes.get(position).getType()) {
                                case "geofence_in":
                                case "geofence_out":
                                case "geofence_inout":
                                    // Appends while the list has fewer rows than there are
                                    // options, so a second call with the same options adds
                                    // nothing.
                                    if (mCheckableItemsList.get(mSelectedTypePosition).size() < optionsLastPosition) {
                                        mCheckableItemsList.get(mSelectedTypePosition).add(checkableItemDTO);
                                        // Setting the state after the add still works, because the
                                        // list holds the same object.
                                        checkableItemDTO.setChecked(isGeofenceSelected(position, checkableItemDTO.getId()));
                                    } else {
                                        checkableItemDTO.setChecked(mCheckableItemsList.get(mSelectedTypePosition).get(i).isChecked());
                                    }
                                    break;
                                case "driver":
                                    if (mCheckableItemsList.get(mSelectedTypePosition).size() < optionsLastPosition) {
                                        mCheckableItemsList.get(mSelectedTypePosition).add(checkableItemDTO);
                                        checkableItemDTO.setChecked(isDriverSelected(position, checkableItemDTO.getId()));
                                    } else {
                                        checkableItemDTO.setChecked(mCheckableItemsList.get(mSelectedTypePosition).get(i).isChecked());
                                    }
                                    break;
                                case "custom":
                                    if (mCheckableItemsList.get(mSelectedTypePosition).size() < optionsLastPosition) {
                                        mCheckableItemsList.get(mSelectedTypePosition).add(checkableItemDTO);
                                        checkableItemDTO.setChecked(isCustomEventSelected(position, checkableItemDTO.getId()));
                                    } else {
                                        checkableItemDTO.setChecked(mCheckableItemsList.get(mSelectedTypePosition).get(i).isChecked());
                                    }
                                    break;
                                default:
                                    break;
                            }
                        } else {
                            Log.e(TAG, "generateCheckableItemList: mTypes.get(i).getAttributes().get(0).getOptions() == null");
                        }
                    }
                } else {
                    Log.e(TAG, "generateCheckableItemList: mSelectedTypePosition == Default.UNSET_INT");
                }
            } else {
                Log.e(TAG, "generateCheckableItemList: mTypes == null ||  mTypes.get(i).getAttributes() == null");
            }
        } else {
            Log.d(TAG, "generateCheckableItemList: position == null");
        }
    }

    /**
     * The int id is compared with the event's id as a decimal string, so 5 matches "5" but not
     * "05"; it is public, unlike the geofence and driver checks.
     */
    public boolean isCustomEventSelected(int position, int id) {
        if (mSelectedCustomEvents != null && mEditAlertDataSelectedPosition != -1 && mEditAlertDataSelectedPosition == position) {
            for (EventCustom customEvent : mSelectedCustomEvents) {
                if (String.valueOf(id).equals(customEvent.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isDriverSelected(int position, int id) {
        // Same rule as for custom events: pre-checking applies only to the type being edited and
        // to ids saved on the alert.
        if (mSelectedDriversChanged != null && mEditAlertDataSelectedPosition != -1 && mEditAlertDataSelectedPosition == position) {
            for (Driver driver : mSelectedDriversChanged) {
                if (String.valueOf(id).equals(driver.getId())) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Adds one empty inner list per type, but only when the outer list does not yet reach position.
     * The outer list is created even when position is -1.
     */
    public void initCheckableList(int position) {
        if (mCheckableItemsList == null) {
            mCheckableItemsList = new ArrayList<>();
        }

        // The check is against position, not against the count of types. With 4 types and an empty
        // list, position 2 adds 4 lists. A later call with position 2 adds none, and a call with
        // position 5 adds 4 more, for 8 in all.
        if (position != -1 && mCheckableItemsList.size() <= position) {
            if (mTypes != null) {
                for (int i = 0; i < mTypes.size(); i++) {
                    mCheckableItemsList.add(new ArrayList<CheckableItemDTO>());
                }
            } else {
                Log.e(TAG, "initCheckableList: mTypes == null");
                // Without types no slots can be made, so the outer list stays empty and later
                // lookups by type position fail.
                mView.onError(R.string.errorHappened);
            }
        }
    }

    private boolean isGeofenceSelected(int position, int id) {
        // Matches a geofence by comparing its string id with the option id written in decimal, and
        // only for the edited alert's type.
        if (mSelectedGeofences != null && mEditAlertDataSelectedPosition != -1 && mEditAlertDataSelectedPosition == position) {
            for (Geofence geofence : mSelectedGeofences) {
                if (String.valueOf(id).equals(geofence.getId())) {
                    return true;
                }
            }
        }
        return false;
    }
}
