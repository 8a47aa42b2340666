/*
 * Binds the views of an AddCustomEventActivity layout to the activity's fields by resource id, and
 * clears those fields again in unbind. The one-argument constructor searches from the window's
 * decor view, so the layout must already be in the window when it runs. The two-argument form
 * accepts any root view. The binder keeps its target until unbind, which nulls every bound field
 * and then refuses any later call.
 */
package com.aldevio.android;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.velmenex.R;

public class AddCustomEventActivity_ViewBinding implements Unbinder {
    private AddCustomEventActivity target;

    public AddCustomEventActivity_ViewBinding(AddCustomEventActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public AddCustomEventActivity_ViewBinding(AddCustomEventActivity target, View source) {
        this.target = target;
        // Each lookup throws, naming the field, if the id is absent under source. The AsType
        // variants also check the view's class, while back, addCustomEvent, contentLayout and
        // addCondition stay plain Views.
        target.back = Utils.findRequiredView(source, R.id.imageView_back, "field 'back'");
        target.showAlways = Utils.findRequiredViewAsType(source, R.id.showAlways, "field 'showAlways'", CheckBox.class);
        target.protocol = Utils.findRequiredViewAsType(source, R.id.protocol, "field 'protocol'", Spinner.class);
        target.message = Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", EditText.class);
        target.addCustomEvent = Utils.findRequiredView(source, R.id.addCustomEvent, "field 'addCustomEvent'");
        target.contentLayout = Utils.findRequiredView(source, R.id.contentLayout, "field 'contentLayout'");
        target.list = Utils.findRequiredViewAsType(source, R.id.list, "field 'list'", ListView.class);
        target.paramName = Utils.findRequiredViewAsType(source, R.id.paramName, "field 'paramName'", EditText.class);
        target.comparison = Utils.findRequiredViewAsType(source, R.id.comparison, "field 'comparison'", Spinner.class);
        target.paramValue = Utils.findRequiredViewAsType(source, R.id.paramValue, "field 'paramValue'", EditText.class);
        target.addCondition = Utils.findRequiredView(source, R.id.addCondition, "field 'addCondition'");
    }

    @Override
    public void unbind() {
        AddCustomEventActivity target = this.target;
        // A null target means unbind already ran, so a second call fails loudly instead of passing
        // silently.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Dropping the reference lets the activity be collected even if this binder object is
        // still held somewhere.
        this.target = null;
        target.back = null;
        target.showAlways = null;
        target.protocol = null;
        target.message = null;
        target.addCustomEvent = null;
        target.contentLayout = null;
        target.list = null;
        target.paramName = null;
        target.comparison = null;
        target.paramValue = null;
        target.addCondition = null;
    }
}
