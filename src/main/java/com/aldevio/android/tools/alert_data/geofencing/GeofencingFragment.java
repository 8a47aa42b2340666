/*
 * Shows a zone-type spinner and a checklist of geofences. Picking a spinner row stores its
 * position as the zone type. Checkbox toggles add and remove ids directly in the presenter's zone
 * list. updateUi redraws both from the presenter and the geofence list, and runs once the view is
 * created. The last two getters let callers read both choices without the presenter.
 */
package com.aldevio.android.tools.alert_data.geofencing;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.aldevio.android.tools.alert_data.AlertTabFragment;
import com.aldevio.android.tools.alert_data.model.add_alert.Geofence;
import com.velmenex.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The alert editor's geofencing tab: a zone type and a checklist of the account's geofences.
 */
public class GeofencingFragment extends AlertTabFragment implements GeofencingContract.View {
    private GeofencingContract.Presenter mPresenter;
    /**
     * Empty until setData supplies geofences, so no rows are drawn before then.
     */
    private ArrayList<Geofence> mGeofences = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_alert_geofencing, container, false);
        ((Spinner) root.findViewById(R.id.spinner_zone)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner position is the zone type itself: 0, 1 or 2 in the contract's
                // meaning.
                mPresenter.setZoneType(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        updateUi();
    }

    @Override
    public void setPresenter(GeofencingContract.Presenter presenter) {
        mPresenter = presenter;
    }

    public GeofencingContract.Presenter getPresenter() {
        return mPresenter;
    }

    public void setData(ArrayList<Geofence> geofences) {
        mGeofences = geofences;
    }

    public void updateUi() {
        // Returns when there is no view yet. onViewCreated redraws later.
        if (getView() == null) {
            return;
        }
        ((Spinner) getView().findViewById(R.id.spinner_zone)).setSelection(mPresenter.getZoneType());
        // Keeps the geofence order. A repeated id keeps its first position but takes the last
        // name.
        LinkedHashMap<Integer, String> items = new LinkedHashMap<>();
        for (Geofence geofence : mGeofences) {
            items.put(geofence.id, geofence.name);
        }
        // The presenter's own list is passed, so toggles change the selection directly.
        fillChecklist((LinearLayout) getView().findViewById(R.id.linearLayout_geofences), items, mPresenter.getSelectedZones());
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<Integer> getSelectedGeofences() {
        return mPresenter.getSelectedZones();
    }

    public Integer getZoneInOutSelection() {
        return mPresenter.getZoneType();
    }
}
