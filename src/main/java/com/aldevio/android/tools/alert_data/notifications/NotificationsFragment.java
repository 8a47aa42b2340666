/*
 * Draws a checkbox and a text field for every notification channel passed to setData, and keeps
 * the presenter's SelectedNotifications map in step with them. updateUi rebuilds all rows from the
 * channel list and the map, so setData and the presenter's setNotifications must run before it for
 * an alert's values to show. A channel is in the map only while its box is checked, mapped to the
 * text of its field.
 */
package com.aldevio.android.tools.alert_data.notifications;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.aldevio.android.tools.alert_data.AlertTabFragment;
import com.aldevio.android.tools.alert_data.model.add_alert.Notification;
import com.aldevio.android.tools.alert_data.notifications.model.SelectedNotifications;
import com.velmenex.R;

import java.util.ArrayList;

/**
 * The alert editor's notifications tab: a CheckBox per channel, with a field for the channel's
 * address or number where it needs one.
 */
public class NotificationsFragment extends AlertTabFragment implements NotificationsContract.View {
    private NotificationsContract.Presenter mPresenter;
    /**
     * Holds the caller's list itself, not a copy; it stays empty until setData runs.
     */
    private ArrayList<Notification> mNotifications = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_alert_notifications, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        updateUi();
    }

    @Override
    public void setPresenter(NotificationsContract.Presenter presenter) {
        mPresenter = presenter;
    }

    public NotificationsContract.Presenter getPresenter() {
        return mPresenter;
    }

    public void setData(ArrayList<Notification> notifications) {
        mNotifications = notifications;
    }

    public void updateUi() {
        // Before the layout exists there is nothing to draw into; onViewCreated calls this again
        // once it does.
        if (getView() == null) {
            return;
        }
        LinearLayout container = (LinearLayout) getView().findViewById(R.id.linearLayout_notifications);
        container.removeAllViews();
        // The listeners below capture this map object, so if setNotifications later replaces the
        // presenter's map, these rows keep editing the old one until updateUi runs again.
        final SelectedNotifications selected = mPresenter.getNotifications();
        for (final Notification notification : mNotifications) {
            final CheckBox checkBox = new CheckBox(getContext());
            final EditText input = new EditText(getContext());
            checkBox.setText(notification.name);
            checkBox.setChecked(selected.containsKey(notification.id));
            input.setHint(notification.name);
            input.setText(selected.containsKey(notification.id) ? selected.get(notification.id) : "");
            // A hidden field still exists and still feeds the value stored on checking, which is
            // its text, "" unless set from the map.
            input.setVisibility(notification.input ? View.VISIBLE : View.GONE);
            checkBox.setOnCheckedChangeListener((view, checked) -> {
                // Removing first and putting back only on check keeps a channel in the map exactly
                // while its box is checked; in this LinkedHashMap, re-checking moves the channel
                // to the end of the order.
                selected.remove(notification.id);
                if (checked) {
                    selected.put(notification.id, input.getText().toString());
                }
            });
            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Text typed while the box is unchecked stays in the field and reaches the map
                    // only when the box is checked.
                    if (checkBox.isChecked()) {
                        selected.put(notification.id, s.toString());
                    }
                }
            });
            container.addView(checkBox);
            container.addView(input);
        }
    }

    public SelectedNotifications getSelectedNotifications() {
        return mPresenter.getNotifications();
    }
}
