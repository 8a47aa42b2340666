/*
 * Collects a custom event on this screen and saves it with one request. onCreate hides the form
 * and asks for the protocol list; only a successful answer with a body fills the protocol spinner
 * and shows the form. Each added condition is appended at the same index to four lists: tag name,
 * comparison, value, and a display string that the list view shows. send checks for a message and
 * at least one condition, then sends the selected protocol, the message, the show-always flag and
 * the three condition lists, and closes the screen only when the server answers with success.
 */
package com.aldevio.android;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.aldevio.android.api.API;
import com.aldevio.android.base.BaseActivity;
import com.aldevio.android.utils.DataSaver;
import com.aldevio.android.utils.LanguageHelper;
import com.velmenex.R;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A custom event for one device protocol: the message shown, whether it always shows, and the
 * conditions (parameter, comparison, value) under which it fires.
 */
public class AddCustomEventActivity extends BaseActivity {
    View back;
    CheckBox showAlways;
    Spinner protocol;
    EditText message;
    View addCustomEvent;
    View contentLayout;
    ListView list;
    EditText paramName;
    Spinner comparison;
    EditText paramValue;
    View addCondition;

    /**
     * These lists stay in step: index i of mTags, mTypes and mTagValues together form one
     * condition, and mConditions at i is its display text. They are only appended to; nothing here
     * removes a condition.
     */
    private final ArrayList<String> mTags = new ArrayList<>();
    private final ArrayList<String> mTypes = new ArrayList<>();
    private final ArrayList<String> mTagValues = new ArrayList<>();
    private final ArrayList<String> mConditions = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_custom_event);
        ButterKnife.bind(this);
        back.setOnClickListener(v -> finish());
        // The form stays hidden until the protocol list loads; after an error answer or a network
        // failure it stays hidden and only a toast is shown.
        contentLayout.setVisibility(View.GONE);
        comparison.setAdapter(ArrayAdapter.createFromResource(this, R.array.custom_event_comparisons, android.R.layout.simple_spinner_dropdown_item));
        // The adapter wraps mConditions itself, so appending to that list and calling
        // notifyDataSetChanged is enough to show a new row.
        final ArrayAdapter<String> conditionsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mConditions);
        list.setAdapter(conditionsAdapter);

        addCondition.setOnClickListener(v -> {
            String name = paramName.getText().toString().trim();
            String value = paramValue.getText().toString().trim();
            // Both inputs are trimmed first, so a name or value of only spaces counts as empty and
            // adds nothing.
            if (name.isEmpty() || value.isEmpty()) {
                Toast.makeText(this, R.string.custom_event_condition_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            mTags.add(name);
            // The spinner's selected text is stored as the comparison type, and the same text goes
            // into the row. For example, name speed, selected item >, and value 80 add speed, >
            // and 80 to the three lists, with the row text "speed > 80".
            mTypes.add(comparison.getSelectedItem().toString());
            mTagValues.add(value);
            mConditions.add(name + " " + comparison.getSelectedItem() + " " + value);
            conditionsAdapter.notifyDataSetChanged();
            // The inputs are cleared only after a successful add, ready for the next condition.
            paramName.setText("");
            paramValue.setText("");
        });
        addCustomEvent.setOnClickListener(v -> send());

        String apiKey = (String) DataSaver.getInstance(this).load("api_key");
        API.get(this).getProtocols(apiKey, LanguageHelper.getLanguage(this)).enqueue(new Callback<ArrayList<String>>() {
            @Override
            public void onResponse(@NonNull Call<ArrayList<String>> call, @NonNull Response<ArrayList<String>> response) {
                if (response.isSuccessful() && response.body() != null) {
                    protocol.setAdapter(new ArrayAdapter<>(AddCustomEventActivity.this,
                            android.R.layout.simple_spinner_dropdown_item, response.body()));
                    contentLayout.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(AddCustomEventActivity.this, R.string.errorHappened, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ArrayList<String>> call, @NonNull Throwable t) {
                Toast.makeText(AddCustomEventActivity.this, R.string.check_network_connection, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A message that is blank after trimming, or no conditions at all, shows a toast and sends
     * nothing.
     */
    private void send() {
        if (message.getText().toString().trim().isEmpty() || mTags.isEmpty()) {
            Toast.makeText(this, R.string.custom_event_incomplete, Toast.LENGTH_SHORT).show();
            return;
        }
        // Show-always goes as 1 when checked and 0 otherwise, and the message goes trimmed. The
        // condition lists are sent in the order they were added, so their indexes still line up.
        API.get(this).addCustomEvent((String) DataSaver.getInstance(this).load("api_key"), LanguageHelper.getLanguage(this),
                protocol.getSelectedItem().toString(), message.getText().toString().trim(), showAlways.isChecked() ? 1 : 0,
                mTags, mTypes, mTagValues).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                if (response.isSuccessful()) {
                    // After a failed save the screen stays open with its conditions, so the user
                    // can try again.
                    finish();
                } else {
                    Toast.makeText(AddCustomEventActivity.this, R.string.errorHappened, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                Toast.makeText(AddCustomEventActivity.this, R.string.check_network_connection, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
