/*
 * Holds the command tab's state. The fragment reads it and edits the chosen command in place.
 * setEditCommands loads an alert's command info over that state and then asks the view to redraw.
 */
package com.aldevio.android.tools.alert_data.command;

import android.content.Context;

import com.aldevio.android.tools.alert_data.command.model.SelectedCommand;
import com.aldevio.android.tools.alert_data.model.add_alert.Type;
import com.aldevio.android.tools.alert_data.model.edit_alert.Command;

import java.util.ArrayList;

/**
 * Keeps the commands offered and the chosen one; the command info given replaces both.
 */
public class CommandPresenter implements CommandContract.Presenter {
    private final CommandContract.View mView;
    private boolean mActive;
    /**
     * The same instance is kept for the presenter's lifetime, so the fragment's listeners always
     * edit the object that is current.
     */
    private SelectedCommand mSelectedCommand = new SelectedCommand();
    private ArrayList<Type> mCommands = new ArrayList<>();

    public CommandPresenter(Context context, CommandContract.View view) {
        mView = view;
        mView.setPresenter(this);
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public boolean getActive() {
        return mActive;
    }

    @Override
    public void setActive(boolean active) {
        mActive = active;
    }

    @Override
    public SelectedCommand getSelectedCommand() {
        return mSelectedCommand;
    }

    @Override
    public ArrayList<Type> getCommands() {
        return mCommands;
    }

    @Override
    public void setEditCommands(Command command) {
        mActive = command.active;
        // The list is taken by reference, not copied.
        mCommands = command.commands;
        // For example, an empty type "" becomes null, so the spinner shows the none row.
        mSelectedCommand.type = command.type == null || command.type.isEmpty() ? null : command.type;
        // Cleared and refilled rather than replaced, so the map the fragment writes into stays the
        // same object. command.parameters must not be null.
        mSelectedCommand.parameters.clear();
        mSelectedCommand.parameters.putAll(command.parameters);
        mView.updateUi();
    }
}
