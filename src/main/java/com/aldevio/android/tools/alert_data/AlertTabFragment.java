package com.aldevio.android.tools.alert_data;

import android.support.v4.app.Fragment;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import java.util.List;
import java.util.Map;

/**
 * What the alert editor's tabs share: errors shown by the hosting AlertsNavigationActivity, and
 * checklists of (id, name) rows.
 */
public abstract class AlertTabFragment extends Fragment {

    public void onError(int errorResourceId) {
        ((AlertsNavigationActivity) getActivity()).onError(errorResourceId);
    }

    public void onError(String errorMessage) {
        ((AlertsNavigationActivity) getActivity()).onError(errorMessage);
    }

    /**
     * One CheckBox per item, checked when its id is in selected; checking adds the id there,
     * unchecking removes it.
     */
    protected void fillChecklist(LinearLayout container, Map<Integer, String> items, final List<Integer> selected) {
        container.removeAllViews();
        for (Map.Entry<Integer, String> item : items.entrySet()) {
            final Integer id = item.getKey();
            CheckBox checkBox = new CheckBox(getContext());
            checkBox.setText(item.getValue());
            checkBox.setChecked(selected.contains(id));
            checkBox.setOnCheckedChangeListener((view, checked) -> {
                selected.remove(id);
                if (checked) {
                    selected.add(id);
                }
            });
            container.addView(checkBox);
        }
    }
}
