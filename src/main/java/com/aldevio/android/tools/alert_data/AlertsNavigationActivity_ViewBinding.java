/*
 * Butter Knife binding for AlertsNavigationActivity: the constructor finds the back button, bottom
 * button container and pager by id under the source view and stores them in the activity's fields,
 * and unbind clears them again.
 */
package com.aldevio.android.tools.alert_data;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velmenex.R;

public class AlertsNavigationActivity_ViewBinding implements Unbinder {
    private AlertsNavigationActivity target;

    public AlertsNavigationActivity_ViewBinding(AlertsNavigationActivity target) {
        // Searches from the window's decor view, so the activity's layout must already be set, or
        // the required lookups below fail.
        this(target, target.getWindow().getDecorView());
    }

    public AlertsNavigationActivity_ViewBinding(AlertsNavigationActivity target, View source) {
        this.target = target;

        target.ivBack = Utils.findRequiredViewAsType(source, R.id.imageView_back, "field 'ivBack'", ImageView.class);
        target.llBottomButtonContainer = Utils.findRequiredViewAsType(source, R.id.liniearLayout_bottom_button_container, "field 'llBottomButtonContainer'", LinearLayout.class);
        target.svpPager = Utils.findRequiredViewAsType(source, R.id.scrollableViewPager_container, "field 'svpPager'", ScrollableViewPager.class);
    }

    @Override
    public void unbind() {
        AlertsNavigationActivity target = this.target;
        // Nulling target on the first call makes any second unbind throw here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.ivBack = null;
        target.llBottomButtonContainer = null;
        target.svpPager = null;
    }
}
