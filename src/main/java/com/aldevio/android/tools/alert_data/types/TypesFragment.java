/*
 * Builds the types tab: a spinner of the types given to newInstance or setTypes, and under it a
 * view for the selected type's first attribute, which showType rebuilds whenever the type changes.
 * An integer attribute gets a number field tied to the presenter's value, a multiselect one a
 * checklist of generated items, and a custom one the custom events layout, filled for the devices
 * selected at that time. mShownPosition remembers the drawn type so a spinner callback for the
 * same position does not redraw it, and mAddingCustomEvent makes onResume fetch the custom events
 * again after the add screen closes.
 */
package com.aldevio.android.tools.alert_data.types;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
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
import android.widget.TextView;

import com.aldevio.android.AddCustomEventActivity;
import com.aldevio.android.base.BaseActivity;
import com.aldevio.android.tools.alert_data.AlertTabFragment;
import com.aldevio.android.tools.alert_data.model.add_alert.CheckableItemDTO;
import com.aldevio.android.tools.alert_data.model.add_alert.Type;
import com.velmenex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The alert editor's types tab: a spinner of alert types and, below it, what the type's first
 * attribute asks for: a number, a checklist of its options, or the custom events of the selected
 * devices (with a way to add one).
 */
public class TypesFragment extends AlertTabFragment implements TypesContract.View {
    private TypesContract.Presenter mPresenter;
    private ArrayList<Type> mTypes = new ArrayList<>();
    /**
     * -1 until a type is drawn, so the first spinner callback always passes the check below.
     */
    private int mShownPosition = -1;
    private boolean mAddingCustomEvent;

    public static TypesFragment newInstance(ArrayList<Type> types) {
        TypesFragment fragment = new TypesFragment();
        fragment.mTypes = types;
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_alert_types, container, false);
        ((Spinner) root.findViewById(R.id.spinner_types)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // updateUi calls setSelection and then showType, which sets mShownPosition, so the
                // callback that setSelection triggers for that same position is skipped instead of
                // drawing the tab a second time.
                if (position != mShownPosition) {
                    // The presenter learns the position first because showType reads the
                    // presenter's state for it.
                    mPresenter.setSelectedTypePosition(position);
                    showType(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        updateUi();
    }

    @Override
    public void onResume() {
        super.onResume();
        // back from adding a custom event: offer the custom events again
        if (mAddingCustomEvent) {
            // Cleared before redrawing so later resumes do not fetch the custom events again.
            mAddingCustomEvent = false;
            showType(mPresenter.getSelectedTypePosition());
        }
    }

    @Override
    public void setPresenter(TypesContract.Presenter presenter) {
        mPresenter = presenter;
        // Passes the types given to newInstance on to the presenter; setTypes below calls the
        // presenter directly and so needs this to have run first.
        mPresenter.setTypes(mTypes);
    }

    public TypesContract.Presenter getPresenter() {
        return mPresenter;
    }

    public void setTypes(ArrayList<Type> types) {
        mTypes = types;
        mPresenter.setTypes(types);
    }

    public void updateUi() {
        // With no types the spinner gets no adapter and no attribute view is drawn.
        if (getView() == null || mTypes.isEmpty()) {
            return;
        }
        ArrayList<String> titles = new ArrayList<>();
        for (Type type : mTypes) {
            titles.add(type.getTitle());
        }
        Spinner spinner = (Spinner) getView().findViewById(R.id.spinner_types);
        spinner.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, titles));
        spinner.setSelection(mPresenter.getSelectedTypePosition());
        showType(mPresenter.getSelectedTypePosition());
    }

    private void showType(int position) {
        mShownPosition = position;
        LinearLayout container = (LinearLayout) getView().findViewById(R.id.linearLayout_type_attribute);
        container.removeAllViews();
        // Only the first attribute is read, so every type needs at least one.
        Type.Attribute attribute = mTypes.get(position).getAttributes().get(0);
        switch (attribute.getType()) {
            case "integer":
                // The default fills only an unset value, so a value already held wins: with
                // default "10", an unset value shows 10, while a held 25 shows 25.
                if (mPresenter.getSelectedAttributeValue() == -1 && attribute.get_default() != null) {
                    mPresenter.setSelectedAttributeValue(attribute.get_default().getValue());
                }
                EditText input = new EditText(getContext());
                input.setInputType(InputType.TYPE_CLASS_NUMBER);
                input.setHint(mTypes.get(position).getTitle());
                input.setText(mPresenter.getSelectedAttributeValue() == -1 ? "" : String.valueOf(mPresenter.getSelectedAttributeValue()));
                input.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // An empty field sends nothing, so clearing it keeps the last value:
                        // deleting "25" stores "2", then leaves 2 when the field is empty.
                        if (s.length() > 0) {
                            mPresenter.setSelectedAttributeValue(s.toString());
                        }
                    }
                });
                container.addView(input);
                break;
            case "multiselect":
                // The list is generated first, since showCheckableItems reads it through
                // mShownPosition, already set above.
                mPresenter.generateCheckableItemList(position);
                showCheckableItems(container);
                break;
            case "custom":
                // Attaching to the container puts the layout inside it, so the button and the
                // events list are found through the container.
                getLayoutInflater().inflate(R.layout.layout_custom_events, container, true);
                container.findViewById(R.id.button_add_custom_event).setOnClickListener(v -> {
                    mAddingCustomEvent = true;
                    startActivity(new Intent(getContext(), AddCustomEventActivity.class));
                });
                // asked anew each time, for the devices selected now
                mPresenter.getCheckableItemList(position).clear();
                // The events list is drawn later by createCustomItemsLayout, reading this same
                // list once it is filled.
                mPresenter.getCustomEventsByDevices(mTypes.get(position), position);
                break;
        }
    }

    /** A CheckBox per row of the shown type; the custom groups' header rows (ids 99, 98) as titles. */
    private void showCheckableItems(LinearLayout container) {
        container.removeAllViews();
        // Ids 99 and 98 are treated as headers only for a custom attribute; in a multiselect list
        // they are ordinary options.
        boolean custom = "custom".equals(mPresenter.getSelectedAttributeType());
        List<CheckableItemDTO> items = mPresenter.getCheckableItemList(mShownPosition);
        for (int i = 0; i < items.size(); i++) {
            CheckableItemDTO item = items.get(i);
            if (custom && (item.getId() == 99 || item.getId() == 98)) {
                TextView header = new TextView(getContext());
                header.setText(item.getItemText());
                header.setTypeface(Typeface.DEFAULT_BOLD);
                container.addView(header);
                continue;
            }
            // row indexes the full list, headers included, matching the presenter's list: for
            // header, SOS, Power cut, the Power cut box passes 2.
            final int row = i;
            CheckBox checkBox = new CheckBox(getContext());
            checkBox.setText(item.getItemText());
            // Checked before the listener is set, so drawing the rows does not call
            // toggleCheckableItem.
            checkBox.setChecked(item.isChecked());
            checkBox.setOnCheckedChangeListener((view, checked) -> mPresenter.toggleCheckableItem(row, checked));
            container.addView(checkBox);
        }
    }

    @Override
    public void createCustomItemsLayout(Type type, int group) {
        // The view may be gone, or another type may be shown with no custom events layout; then
        // nothing is drawn.
        LinearLayout list = getView() == null ? null : (LinearLayout) getView().findViewById(R.id.linearLayout_custom_events);
        if (list != null) {
            showCheckableItems(list);
        }
    }

    /**
     * Both loading methods need the host activity to be a BaseActivity.
     */
    @Override
    public void onLoadingStarted() {
        ((BaseActivity) getActivity()).showLoading();
    }

    @Override
    public void onLoadingFinished() {
        ((BaseActivity) getActivity()).hideLoading();
    }
}
