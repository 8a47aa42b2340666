/*
 * Shows the alert's name field and a checklist of devices. Typing stores the name in the
 * presenter. The checklist adds and removes ids directly in the presenter's selected-id list.
 * updateUi redraws both from the presenter and the device list, and runs once the view is created.
 */
package com.aldevio.android.tools.alert_data.devices;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.aldevio.android.tools.alert_data.AlertTabFragment;
import com.aldevio.android.tools.alert_data.model.add_alert.Device;
import com.velmenex.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The alert editor's first tab: the alert's name and a checklist of the account's devices.
 */
public class DevicesFragment extends AlertTabFragment implements DevicesContract.View {
    private DevicesContract.Presenter mPresenter;
    /**
     * Empty by default, so the checklist has no rows until newInstance or setDevices supplies
     * devices.
     */
    private ArrayList<Device> mDevices = new ArrayList<>();

    public static DevicesFragment newInstance(ArrayList<Device> devices) {
        DevicesFragment fragment = new DevicesFragment();
        // Kept in a field, not in the fragment's arguments.
        fragment.mDevices = devices;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_alert_devices, container, false);
        ((EditText) root.findViewById(R.id.editText_alert_name)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit replaces the whole stored name.
                mPresenter.setName(s.toString());
            }
        });
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        updateUi();
    }

    @Override
    public void setPresenter(DevicesContract.Presenter presenter) {
        mPresenter = presenter;
    }

    public DevicesContract.Presenter getPresenter() {
        return mPresenter;
    }

    public void setDevices(ArrayList<Device> devices) {
        mDevices = devices;
    }

    public void updateUi() {
        // Returns when there is no view yet. onViewCreated redraws later.
        if (getView() == null) {
            return;
        }
        ((EditText) getView().findViewById(R.id.editText_alert_name)).setText(mPresenter.getName());
        // Keeps the device order. A repeated id keeps its first position but takes the last name.
        LinkedHashMap<Integer, String> items = new LinkedHashMap<>();
        for (Device device : mDevices) {
            items.put(device.id, device.name);
        }
        // The presenter's own list is passed, so each checkbox toggle changes the selection
        // directly.
        fillChecklist((LinearLayout) getView().findViewById(R.id.linearLayout_devices), items, mPresenter.getSelectedDeviceIds());
    }
}
