/*
 * Draws the scheduling switch and one checkbox per schedule passed to setData, backed by the
 * presenter's flag and list of checked ids. The switch listener is set once on inflating and
 * writes every change to the presenter; updateUi sets the switch from the presenter and draws the
 * checklist with fillChecklist, keyed by schedule id. setData and the presenter's values need to
 * be in place before updateUi, which onViewCreated runs once the layout exists.
 */
package com.aldevio.android.tools.alert_data.schedules;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.aldevio.android.tools.alert_data.AlertTabFragment;
import com.aldevio.android.tools.alert_data.model.add_alert.Schedule;
import com.aldevio.android.tools.alert_data.schedules.model.SelectedSchedules;
import com.velmenex.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The alert editor's schedules tab: a switch and a checklist of the schedules offered.
 */
public class SchedulesFragment extends AlertTabFragment implements SchedulesContract.View {
    private SchedulesContract.Presenter mPresenter;
    private ArrayList<Schedule> mSchedules = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_alert_schedules, container, false);
        ((CompoundButton) root.findViewById(R.id.switch_scheduling)).setOnCheckedChangeListener(
                (view, checked) -> mPresenter.setSchedulingEnabled(checked));
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        updateUi();
    }

    @Override
    public void setPresenter(SchedulesContract.Presenter presenter) {
        mPresenter = presenter;
    }

    public SchedulesContract.Presenter getPresenter() {
        return mPresenter;
    }

    public void setData(ArrayList<Schedule> schedules) {
        mSchedules = schedules;
    }

    public void updateUi() {
        if (getView() == null) {
            return;
        }
        ((CompoundButton) getView().findViewById(R.id.switch_scheduling)).setChecked(mPresenter.isSchedulingEnabled());
        // A LinkedHashMap keeps the order offered; duplicate ids collapse into one row at the
        // first one's place with the last name, so ids 3, 1, 3 give rows 3 and 1.
        LinkedHashMap<Integer, String> items = new LinkedHashMap<>();
        for (Schedule schedule : mSchedules) {
            items.put(schedule.id, schedule.name);
        }
        fillChecklist((LinearLayout) getView().findViewById(R.id.linearLayout_schedules), items, mPresenter.getSelectedSchedules());
    }

    public boolean isSchedulingEnabled() {
        return mPresenter.isSchedulingEnabled();
    }

    public SelectedSchedules getSelectedSchedules() {
        return mPresenter.getSelectedSchedules();
    }
}
