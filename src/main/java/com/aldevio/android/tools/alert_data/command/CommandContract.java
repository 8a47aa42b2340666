/*
 * The command tab's view and presenter pair. The presenter holds the active flag, the offered
 * commands and the chosen command. The view redraws all of it from the presenter in updateUi.
 */
package com.aldevio.android.tools.alert_data.command;

import com.aldevio.android.base.BasePresenter;
import com.aldevio.android.base.BaseView;
import com.aldevio.android.tools.alert_data.command.model.SelectedCommand;
import com.aldevio.android.tools.alert_data.model.add_alert.Type;
import com.aldevio.android.tools.alert_data.model.edit_alert.Command;

import java.util.ArrayList;

/**
 * The alert editor's command tab: a device command the alert sends when it fires.
 */
public interface CommandContract {
    interface View extends BaseView<Presenter> {
        void updateUi();
    }

    interface Presenter extends BasePresenter {
        boolean getActive();

        void setActive(boolean active);

        SelectedCommand getSelectedCommand();

        ArrayList<Type> getCommands();

        /**
         * Replaces the presenter's state with an alert's command info.
         */
        void setEditCommands(Command command);
    }
}
