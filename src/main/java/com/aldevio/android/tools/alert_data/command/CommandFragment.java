/*
 * Draws the command tab from its presenter and writes edits straight back into it. The active
 * checkbox sets the flag. The spinner lists a none row at position 0, followed by the offered
 * commands, so position p means command p-1. Picking a different command clears the old parameter
 * values, and showParameters builds one text field per attribute of that command. Each field
 * writes its text into the chosen command's parameter map. updateUi rebuilds the checkbox, the
 * spinner and the fields, and runs on view creation and whenever the presenter asks.
 */
package com.aldevio.android.tools.alert_data.command;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.aldevio.android.tools.alert_data.AlertTabFragment;
import com.aldevio.android.tools.alert_data.command.model.SelectedCommand;
import com.aldevio.android.tools.alert_data.model.add_alert.Type;
import com.velmenex.R;

import java.util.ArrayList;

/**
 * The alert editor's last tab: whether the alert sends a command, which one (first row: none) and
 * a field per parameter of it.
 */
public class CommandFragment extends AlertTabFragment implements CommandContract.View {
    /**
     * Supplied by the presenter's constructor through setPresenter. It must be set before any
     * listener below fires.
     */
    private CommandContract.Presenter mPresenter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_alert_command, container, false);
        ((CheckBox) root.findViewById(R.id.checkBox_command_active)).setOnCheckedChangeListener(
                (view, checked) -> mPresenter.setActive(checked));
        ((Spinner) root.findViewById(R.id.spinner_command)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                SelectedCommand selected = mPresenter.getSelectedCommand();
                // For example, position 0 maps to null (none), and position 3 maps to the third
                // offered command.
                String type = position == 0 ? null : mPresenter.getCommands().get(position - 1).getType();
                // Parameters are cleared only when the type really changes. Re-selecting the
                // stored command, as updateUi does, keeps its stored values.
                if (type == null ? selected.type != null : !type.equals(selected.type)) {
                    selected.type = type;
                    selected.parameters.clear();
                }
                // The fields are rebuilt on every selection, including re-selecting the same row.
                showParameters(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The view now exists, so updateUi draws instead of returning early.
        updateUi();
    }

    @Override
    public void setPresenter(CommandContract.Presenter presenter) {
        mPresenter = presenter;
    }

    public CommandContract.Presenter getPresenter() {
        return mPresenter;
    }

    @Override
    public void updateUi() {
        // The presenter may call this before the view exists. onViewCreated draws afterwards in
        // that case.
        if (getView() == null) {
            return;
        }
        ((CheckBox) getView().findViewById(R.id.checkBox_command_active)).setChecked(mPresenter.getActive());
        ArrayList<String> titles = new ArrayList<>();
        titles.add(getString(R.string.alert_command_none));
        // Stays 0 (none) when no command is chosen or the chosen type is not among those offered.
        int selected = 0;
        for (Type command : mPresenter.getCommands()) {
            titles.add(command.getTitle());
            if (command.getType().equals(mPresenter.getSelectedCommand().type)) {
                // An index in titles equals a spinner position, because the none row takes index
                // 0.
                selected = titles.size() - 1;
            }
        }
        Spinner spinner = (Spinner) getView().findViewById(R.id.spinner_command);
        spinner.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, titles));
        spinner.setSelection(selected);
        // Draws the fields immediately instead of waiting for the selection listener.
        showParameters(selected);
    }

    /** A field per parameter of the command at this spinner position, filled from the chosen values. */
    private void showParameters(int position) {
        // Assumes the view exists: updateUi has already checked, and the listener only runs on a
        // live view.
        LinearLayout container = (LinearLayout) getView().findViewById(R.id.linearLayout_command_parameters);
        container.removeAllViews();
        if (position == 0) {
            return;
        }
        // Position-1 maps back to the offered command list.
        for (Type.Attribute attribute : mPresenter.getCommands().get(position - 1).getAttributes()) {
            final String name = attribute.getName();
            EditText input = new EditText(getContext());
            input.setHint(name);
            input.setText(mPresenter.getSelectedCommand().parameters.get(name));
            // The watcher is added after setText, so prefilling a field does not write its value
            // back.
            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every edit replaces the value stored under this parameter name. A cleared
                    // field stores an empty string.
                    mPresenter.getSelectedCommand().parameters.put(name, s.toString());
                }
            });
            container.addView(input);
        }
    }
}
