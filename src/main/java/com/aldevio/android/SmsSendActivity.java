/*
 * Lets the user tick one or more devices and send them a typed or template-filled SMS command
 * through the API. onCreate binds the views and starts a chain of requests: setupDeviceAct fetches
 * the command data, then the GPRS templates, and only after both succeed fills the device
 * drop-down, wires its listeners and calls setTemplateSpinner, which fetches the SMS templates.
 * The checkboxes in the drop-down rows write to sms_devices_ids, and the send button reads that
 * list. A failed step in the load chain shows a message and leaves the screen through
 * onBackPressed.
 */
package com.aldevio.android;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.velmenex.R;
import com.aldevio.android.api.API;
import com.aldevio.android.api.responses.GetUserGprsTemplatesResult;
import com.aldevio.android.api.responses.GetUserSmsTemplatesResult;
import com.aldevio.android.api.responses.SendCommandData;
import com.aldevio.android.base.BaseActivity;
import com.aldevio.android.custom.SameSelectionSpinner;
import com.aldevio.android.models.SendCommandDevice;
import com.aldevio.android.models.UserGprsTemplate;
import com.aldevio.android.models.UserSmsTemplate;
import com.aldevio.android.utils.DataSaver;
import com.aldevio.android.utils.LanguageHelper;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SmsSendActivity extends BaseActivity {
    public static final String TAG = "SmsSendActivity";

    /**
     * Read when the activity object is built, and passed as the key to every request made here.
     */
    final String api_key = (String) DataSaver.getInstance(this).load("api_key");

    View back;
    View send;

    AutoCompleteTextView actvDeviceName;
    SameSelectionSpinner sssTemplate;
    EditText messageEt;
    RelativeLayout mainLayout;
    StringBuilder sb;

    /**
     * Set from the first response; its devices_sms list backs the device drop-down.
     */
    SendCommandData mData;
    /**
     * Replaced by the server list once the GPRS templates load, with a no-template entry inserted
     * at index 0.
     */
    ArrayList<UserGprsTemplate> gprs_templates = new ArrayList<>();
    UserGprsTemplate gprsSelectedTemplate;

    /**
     * Ids of the ticked devices, in tick order and with one entry per device; filled by the row
     * checkboxes and read by the send button.
     */
    ArrayList<Integer> sms_devices_ids = new ArrayList<>();
    ArrayList<String> sms_devices_titles = new ArrayList<>();

    /**
     * Replaced by the server list in setTemplateSpinner, with a no-template entry at index 0.
     */
    ArrayList<UserSmsTemplate> sms_templates = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sms_send);
        // Must run before setupDeviceAct and the listeners below, as it assigns back, send and the
        // other view fields they use.
        ButterKnife.bind(this);

        setupDeviceAct();
        back.setOnClickListener(view -> onBackPressed());
        // The selection is read at tap time, so ticks made in the drop-down after loading decide
        // what is sent. E.g. ticking device 7 and then device 12 gives the text 7,12 for the log
        // and the array {7, 12} for the request.
        send.setOnClickListener(view -> {
            String deviceIdsText = TextUtils.join(",", sms_devices_ids);
            Integer[] deviceIds = convertIntegers(sms_devices_ids);

            // Only an exactly empty message is refused; text made of spaces passes. With nothing
            // ticked, deviceIds is a zero-length array and the request still goes out.
            if (messageEt.getText().toString().equals("")) {
                Toast.makeText(SmsSendActivity.this, getString(R.string.message_is_empty), Toast.LENGTH_LONG).show();
            } else {
                Log.d("Devices info", deviceIdsText);
                Log.d("send_INFO", " Frequency: " + 1 + " unit: " + "minute" + " Message: " + messageEt.getText().toString() + " Array: " + deviceIdsText);
                // Frequency 1 and unit minute are fixed arguments; the language comes from the
                // user's setting and the message is read from the field at send time.
                API.get(this).sendSmsCommand(api_key, LanguageHelper.getUserLanguage(this), 1, "minute", messageEt.getText().toString(), deviceIds).enqueue(

                        new Callback<Void>() {
                            @Override
                            public void onResponse(Call<Void> call, Response<Void> response) {
                                Log.d(TAG, "onResponse: ");
                                // Success closes the screen with finish; a non-2xx reply also
                                // leaves, through onBackPressed, after showing the error.
                                if (response.isSuccessful()) {
                                    showSnackbar(getString(R.string.smsCommandSent), mainLayout);
                                    finish();
                                } else {
                                    Log.d(TAG, "onResponse: statusCode=" + response.code() + ", errorBody=" + response.errorBody());
                                    Toast.makeText(SmsSendActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                                    showSnackbar(getString(R.string.errorHappened), mainLayout);
                                    onBackPressed();
                                }
                            }

                            @Override
                            public void onFailure(Call<Void> call, Throwable t) {
                                Log.d(TAG, "onFailure: ");
                                Toast.makeText(SmsSendActivity.this, getString(R.string.check_network_connection), Toast.LENGTH_SHORT).show();
                                showSnackbar(getString(R.string.check_network_connection), mainLayout);
                            }
                        }

                );
            }
        });
    }

    /**
     * Requests the GPRS templates only from inside the command data's success path, so mData is
     * set before the drop-down adapter reads mData.devices_sms.
     */
    private void setupDeviceAct() {

        API.get(this).getSendCommandData(api_key, LanguageHelper.getUserLanguage(this)).enqueue(new Callback<SendCommandData>() {
            @Override
            public void onResponse(Call<SendCommandData> call, Response<SendCommandData> response) {
                Log.d(TAG, "onResponse: ");

                if (response.isSuccessful()) {
                    SendCommandData result = response.body();
                    // A 2xx reply with no body counts as an error; the return stops the GPRS
                    // request from being made.
                    if (result != null) {
                        mData = result;

                    } else {
                        Log.d(TAG, "onResponse: result=null");
                        Toast.makeText(SmsSendActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                        onBackPressed();
                        return;
                    }

                    API.get(SmsSendActivity.this).getUserGprsTemplates(api_key, LanguageHelper.getUserLanguage(SmsSendActivity.this)).enqueue(new Callback<GetUserGprsTemplatesResult>() {
                        @Override
                        public void onResponse(Call<GetUserGprsTemplatesResult> call, Response<GetUserGprsTemplatesResult> response) {
                            Log.d(TAG, "onResponse: ");

                            if (response.isSuccessful()) {
                                GetUserGprsTemplatesResult result = response.body();
                                if (result != null) {
                                    gprs_templates = result.items.user_gprs_templates.data;

                                    // The placeholder goes to index 0 so the first entry means no
                                    // template, with an empty message.
                                    UserGprsTemplate template = new UserGprsTemplate();
                                    template.title = getString(R.string.no_template);
                                    template.message = "";

                                    gprs_templates.add(0, template);

                                    // Built here rather than in onCreate because it needs mData,
                                    // which exists only after the first response.
                                    actvDeviceName.setAdapter(new ArrayAdapter<SendCommandDevice>(SmsSendActivity.this, android.R.layout.simple_list_item_1, mData.devices_sms) {
                                        @Override
                                        public View getView(final int position, final View convertView, final ViewGroup parent) {
                                            final View row;
                                            CheckBox deviceCB;
                                            // Each call inflates a fresh row and rebuilds its
                                            // checkbox state from sms_devices_ids, so ticks are
                                            // restored whenever a row is recreated.
                                            row = getLayoutInflater().inflate(R.layout.adapter_sendcommand_devices, null);
                                            final SendCommandDevice sendCommandDevice = getItem(position);
                                            sb = new StringBuilder();

                                            deviceCB = (CheckBox) row.findViewById(R.id.device);
                                            deviceCB.setText(sendCommandDevice.value);
                                            // Cleared before the listener is attached, so this
                                            // reset cannot remove the id from the selection.
                                            deviceCB.setChecked(false);

                                            deviceCB.setOnCheckedChangeListener((compoundButton, isChecked) -> {

                                                // Only touches by the user change the selection; the
                                                // setChecked(true) below, which restores a row's
                                                // tick, also fires this listener and is ignored
                                                // here.
                                                if (!compoundButton.isPressed()) {
                                                    return;
                                                }

                                                // Unticking drops the device's id from the list;
                                                // ticking adds it only when absent, keeping one
                                                // entry per device.
                                                if (!isChecked) {
                                                    for (int i = 0; i < sms_devices_ids.size(); i++) {
                                                        // The id is an int, so == unboxes the stored
                                                        // Integer and compares by value.
                                                        if (sms_devices_ids.get(i) == sendCommandDevice.id) {
                                                            sms_devices_ids.remove(i);
                                                        }
                                                    }
                                                } else {
                                                    if (!sms_devices_ids.contains(sendCommandDevice.id)) {
                                                        sms_devices_ids.add(sendCommandDevice.id);
                                                    }
                                                }
                                            });
                                            // Re-ticks the row when its device is already
                                            // selected, e.g. device 12 while the list holds [7,
                                            // 12].
                                            for (Integer sms_devices_id : sms_devices_ids) {
                                                if (sms_devices_id == sendCommandDevice.id) {
                                                    deviceCB.setChecked(true);
                                                }
                                            }

                                            return row;
                                        }
                                    });

                                    // The drop-down listeners and the SMS template request start
                                    // only once the device adapter is in place.
                                    setDeviceActListeners();
                                    setTemplateSpinner();
                                } else {
                                    Log.d(TAG, "onResponse: result=null");
                                    Toast.makeText(SmsSendActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                                    onBackPressed();
                                }
                            } else {
                                Toast.makeText(SmsSendActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                                onBackPressed();
                            }
                        }

                        @Override
                        public void onFailure(Call<GetUserGprsTemplatesResult> call, Throwable t) {
                            Log.e(TAG, "onFailure: ");
                            Toast.makeText(SmsSendActivity.this, getString(R.string.check_network_connection), Toast.LENGTH_SHORT).show();
                            showSnackbar(getString(R.string.check_network_connection), mainLayout);
                            onBackPressed();
                        }
                    });
                } else {
                    Log.e(TAG, "onResponse: statusCode=" + response.code() + ", errorBody=" + response.errorBody());
                    // 403 gets its own no-permission message; every other error code shares the
                    // generic one. Both cases leave the screen.
                    if (response.code() == 403) {
                        Toast.makeText(SmsSendActivity.this, R.string.dontHavePermission, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(SmsSendActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                    }
                    onBackPressed();
                }
            }

            @Override
            public void onFailure(Call<SendCommandData> call, Throwable t) {
                Log.e(TAG, "onFailure: ");
                Toast.makeText(SmsSendActivity.this, getString(R.string.check_network_connection), Toast.LENGTH_SHORT).show();
                showSnackbar(getString(R.string.check_network_connection), mainLayout);
                onBackPressed();
            }
        });
    }

    /**
     * Copies the list into a new array of the same length and order; an empty list gives an empty
     * array. E.g. [7, 12] becomes {7, 12}.
     */
    public static Integer[] convertIntegers(ArrayList<Integer> integers) {
        Integer[] ret = new Integer[integers.size()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = integers.get(i);
        }
        return ret;
    }

    /**
     * Last request of the load chain; the spinner is filled and its listener wired only when the
     * templates arrive.
     */
    public void setTemplateSpinner() {
        API.get(this).getUserSmsTemplates(api_key, LanguageHelper.getUserLanguage(this)).enqueue(new Callback<GetUserSmsTemplatesResult>() {
            @Override
            public void onResponse(Call<GetUserSmsTemplatesResult> call, Response<GetUserSmsTemplatesResult> response) {
                Log.d(TAG, "onResponse: ");

                if (response.isSuccessful()) {
                    GetUserSmsTemplatesResult result = response.body();
                    if (result != null) {
                        sms_templates = result.items.user_sms_templates.data;

                        UserSmsTemplate template = new UserSmsTemplate();
                        template.title = getString(R.string.no_template);
                        template.message = "";

                        sms_templates.add(0, template);

                        // Titles and templates are built in step from the same list, so spinner
                        // position i shows templatesTitles entry i and maps to templates entry i;
                        // position 0 is the no-template entry.
                        final ArrayList<UserSmsTemplate> templates = new ArrayList<>();
                        final ArrayList<String> templatesTitles = new ArrayList<>();

                        for (UserSmsTemplate data: sms_templates) {
                            templates.add(data);
                            templatesTitles.add(data.title);
                        }

                        sssTemplate.setAdapter(new ArrayAdapter<>(SmsSendActivity.this, R.layout.spinner_item, templatesTitles));
                        // The listener gets this local list, whose order matches the adapter's
                        // titles.
                        setTemplateSpinnerListeners(templates);
                    } else {
                        Log.d(TAG, "onResponse: result=null");
                        Toast.makeText(SmsSendActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                        onBackPressed();
                    }
                } else {
                    Toast.makeText(SmsSendActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                    onBackPressed();
                }
            }

            @Override
            public void onFailure(Call<GetUserSmsTemplatesResult> call, Throwable t) {
                Log.e(TAG, "onFailure: ");
                Toast.makeText(SmsSendActivity.this, getString(R.string.check_network_connection), Toast.LENGTH_SHORT).show();
                showSnackbar(getString(R.string.check_network_connection), mainLayout);
                onBackPressed();
            }
        });
    }

    public void setDeviceActListeners() {
        // Tapping the field or giving it focus opens the device drop-down straight away.
        actvDeviceName.setOnClickListener(v -> actvDeviceName.showDropDown());

        actvDeviceName.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                actvDeviceName.showDropDown();
            } else {
                // Losing focus closes the drop-down and hides the keyboard.
                actvDeviceName.dismissDropDown();

                InputMethodManager imm =  (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });

        actvDeviceName.setOnItemClickListener((parent, view, position, id) -> {
            // clearFocus runs the focus listener's loss branch, which closes the drop-down; the
            // keyboard is then hidden with the tapped row's window token.
            actvDeviceName.clearFocus();
            InputMethodManager imm =  (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        });
    }

    public void setTemplateSpinnerListeners(ArrayList<UserSmsTemplate> templates) {
        this.sssTemplate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Copies the template's message into the field only when the template at this
                // position has the title the spinner shows there. E.g. picking position 0, the
                // no-template entry, sets the field to an empty message.
                if (templates.get(position).title.equals(parent.getItemAtPosition(position).toString())) {
                    messageEt.setText(templates.get(position).message);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }
}
