/*
 * Both setSelection overloads compare the new position with the current one before delegating, and
 * only on a match call the listener by hand, with the selected view and its id. A move to a
 * different position is left to Spinner's own notification.
 */
package com.aldevio.android.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * A Spinner whose item-selected listener also fires when the item already selected is picked
 * again (a plain Spinner stays silent then).
 */
public class SameSelectionSpinner extends Spinner {

    public SameSelectionSpinner(Context context) {
        super(context);
    }

    public SameSelectionSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setSelection(int position) {
        // Compared before super runs, because afterwards the two positions always match.
        boolean same = position == getSelectedItemPosition();
        super.setSelection(position);
        if (same) {
            fireSelected(position);
        }
    }

    @Override
    public void setSelection(int position, boolean animate) {
        boolean same = position == getSelectedItemPosition();
        super.setSelection(position, animate);
        if (same) {
            fireSelected(position);
        }
    }

    private void fireSelected(int position) {
        if (getOnItemSelectedListener() != null) {
            // Runs only when a listener is set; the view and id are those of the item now
            // selected.
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
        }
    }
}
