/*
 * Lets the user pick a GPS device, load the commands that device accepts, fill in a generated form
 * for one command, and send it through the API. The flow starts in onCreate, which loads the
 * device list. initAutoCompleteTextView then maps a picked name to deviceId_GLOBAL and calls
 * getTypeAndParameters. That fills the command spinner, and setTypeSpinnerListeners builds the
 * form for the chosen command from the type of its first attribute. Each form builder empties
 * llParameterContainer and replaces the click listener on vSend, so only the latest form and its
 * send handler are live. Load errors show a message and leave the screen; send errors only show a
 * snackbar, with HTTP 400 reported as the device being offline.
 */
package com.aldevio.android;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.velmenex.R;
import com.aldevio.android.api.API;
import com.aldevio.android.api.responses.GetUserGprsTemplatesResult;
import com.aldevio.android.api.responses.SendCommandData;
import com.aldevio.android.base.BaseActivity;
import com.aldevio.android.custom.SameSelectionSpinner;
import com.aldevio.android.models.DeviceCommand;
import com.aldevio.android.models.Option;
import com.aldevio.android.models.UserGprsTemplate;
import com.aldevio.android.utils.DataSaver;
import com.aldevio.android.utils.LanguageHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Activity screen built on BaseActivity, which supplies showSnackbar; every generated form is
 * hosted in llParameterContainer and sent through the shared vSend view.
 */
public class GpsSendActivity extends BaseActivity {

    /**
     * The runtime simple class name, used as the log tag by the loading callbacks; the send
     * callbacks log under a fixed literal tag instead.
     */
    final String TAG = getClass().getSimpleName();
    /**
     * Read once, when the activity object is constructed, from DataSaver under the key "api_key"
     * and cast to String; it is the first argument of every request in this class.
     */
    final String api_key = (String) DataSaver.getInstance(this).load("api_key");
    /**
     * Id of the device picked in the autocomplete. Only the item click listener assigns it, so it
     * stays 0 until a pick whose text matches a device value. Send handlers read it when Send is
     * clicked, not when the form is built.
     */
    int deviceId_GLOBAL;
    /**
     * Autocomplete field whose suggestions are the devices_gprs list from the initial load.
     */
    @BindView(R.id.aCompleteTextViewDeviceNameSend)
    AutoCompleteTextView actvDeviceName;
    /**
     * Spinner filled with the titles of the selected device's commands, in the order the server
     * returned them.
     */
    @BindView(R.id.sssType)
    SameSelectionSpinner sssType;
    /**
     * Parent for the generated parameter form; cleanLayout empties it before each new form is
     * added.
     */
    @BindView(R.id.llOptionsSend)
    LinearLayout llParameterContainer;
    /**
     * Root layout used as the anchor for every snackbar shown here.
     */
    @BindView(R.id.main)
    RelativeLayout mainLayout;
    /**
     * Send button. Its click listener is replaced whenever a command is selected, so its behaviour
     * always belongs to the most recently built form.
     */
    @BindView(R.id.vSend)
    View vSend;
    /**
     * Back control; clicking it runs the same path as the system back action.
     */
    @BindView(R.id.vBack)
    View vBack;
    /**
     * Commands of the currently selected device, as returned by the last getDeviceCommands call.
     */
    ArrayList<DeviceCommand> deviceCommandResponseResult;
    /**
     * Result of the initial load. Its devices_gprs list backs the autocomplete adapter and is
     * searched again to turn the chosen text into a device id.
     */
    SendCommandData mSendCommandDataResult;
    /**
     * Loading overlay, shown while the device list or a device's command list is being fetched.
     */
    @BindView(R.id.rlLoading)
    View rlLoading;

    /**
     * Layout, view binding and the first request run in this order. The request callbacks touch
     * the bound views, so binding has to come before the request is made.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gps_send);
        // Fills every @BindView field; before this call those fields are null and any listener
        // setup on them would fail.
        ButterKnife.bind(this);
        vBack.setOnClickListener(v -> onBackPressed());
        // Shown before the request starts and hidden in the response callback; the failure
        // callback leaves the screen instead.
        rlLoading.setVisibility(View.VISIBLE);
        // Starts the asynchronous device-list load; the rest of the screen is set up from its
        // callback.
        getSendCommandData();
    }

    /**
     * Fetches the device list with the stored api key and the language from LanguageHelper. Only a
     * successful response with a non-null body keeps the user on this screen; a null body, any
     * non-2xx code or a network failure shows a message and calls onBackPressed.
     */
    private void getSendCommandData() {
        API.get(GpsSendActivity.this).getSendCommandData(
                api_key,
                LanguageHelper.getLanguage(this)).enqueue(new Callback<SendCommandData>() {
            @Override
            public void onResponse(@NonNull Call<SendCommandData> call, @NonNull Response<SendCommandData> response) {
                Log.d(TAG, "onResponse: ");
                // The overlay is hidden on both the success and the error branch, so a fast back
                // navigation never leaves it showing.
                if (response.isSuccessful()) {
                    rlLoading.setVisibility(View.GONE);
                    SendCommandData result = response.body();

                    if (result != null) {
                        // Must be stored before initAutoCompleteTextView runs, because that method
                        // reads mSendCommandDataResult.devices_gprs directly.
                        mSendCommandDataResult = result;
                        initAutoCompleteTextView();
                    } else {
                        // A successful status with an empty body is treated like an error: toast,
                        // then leave the screen.
                        Log.d(TAG, "onResponse: result=null");
                        Toast.makeText(GpsSendActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                        onBackPressed();
                    }
                } else {
                    rlLoading.setVisibility(View.GONE);
                    // Logs the status code; the error body is concatenated as an object, not read
                    // as text.
                    Log.e(TAG, "onResponse: statusCode=" + response.code() + ", errorBody=" + response.errorBody());
                    // 403 gets its own permission message; every other error status shares the
                    // generic one.
                    if (response.code() == 403) {
                        Toast.makeText(GpsSendActivity.this, R.string.dontHavePermission, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(GpsSendActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                    }
                    // Both error branches end here, so a failed device-list load never leaves the
                    // user on an empty form.
                    onBackPressed();
                }
            }

            @Override
            public void onFailure(@NonNull Call<SendCommandData> call, @NonNull Throwable t) {
                // Network-level failure, as opposed to an HTTP error status handled in onResponse.
                Log.e(TAG, "onFailure: ");
                Toast.makeText(GpsSendActivity.this, getString(R.string.check_network_connection), Toast.LENGTH_SHORT).show();
                // The same text is shown as both a toast and a snackbar before the screen is left.
                showSnackbar(getString(R.string.check_network_connection), mainLayout);
                onBackPressed();
            }
        });
    }


    /**
     * Loads the commands for one device id and fills sssType with their titles. The list index of
     * each title equals the index of its command, and setTypeSpinnerListeners later matches the
     * selection back by title text. Error handling mirrors getSendCommandData: any failure shows a
     * message and leaves the screen.
     */
    private void getTypeAndParameters(int deviceId) {
        // Shown again on every device pick, since each pick starts a new command request.
        rlLoading.setVisibility(View.VISIBLE);
        API.get(GpsSendActivity.this).getDeviceCommands(
                api_key,
                LanguageHelper.getLanguage(this),
                deviceId).enqueue(new Callback<ArrayList<DeviceCommand>>() {
            @Override
            public void onResponse(@NonNull Call<ArrayList<DeviceCommand>> call, @NonNull Response<ArrayList<DeviceCommand>> response) {
                // Hidden first in onResponse, so it goes away whether or not the status was
                // successful.
                rlLoading.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    // Kept in a field as well as passed on, so the latest device's commands stay
                    // reachable from the activity.
                    deviceCommandResponseResult = response.body();

                    if (deviceCommandResponseResult != null) {
                        // Built in the same order as the command list, so spinner position k shows
                        // the title of command k.
                        ArrayList<String> strings = new ArrayList<>();

                        for (DeviceCommand deviceCommand : deviceCommandResponseResult) {
                            strings.add(deviceCommand.getTitle());
                        }

                        // A fresh adapter replaces the previous device's titles, so commands from
                        // an earlier pick never remain in the spinner.
                        sssType.setAdapter(new ArrayAdapter<>(GpsSendActivity.this, R.layout.spinner_item, strings));
                        // The listener is attached after the adapter and receives the same list
                        // object whose titles were just shown.
                        setTypeSpinnerListeners(sssType, deviceCommandResponseResult);
                    } else {
                        // A successful status with a null body counts as an error here too.
                        Log.d(TAG, "onResponse: result=null");
                        Toast.makeText(GpsSendActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                        onBackPressed();
                    }
                } else {
                    Log.e(TAG, "onResponse: statusCode=" + response.code() + ", errorBody=" + response.errorBody());
                    // 403 shows the permission message; other error statuses share the generic
                    // one. Both then leave the screen.
                    if (response.code() == 403) {
                        Toast.makeText(GpsSendActivity.this, R.string.dontHavePermission, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(GpsSendActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                    }
                    onBackPressed();
                }
            }

            @Override
            public void onFailure(@NonNull Call<ArrayList<DeviceCommand>> call, @NonNull Throwable t) {
                // Network failure: the overlay is hidden, the message is shown twice, then the
                // screen is left.
                Log.e(TAG, "onFailure: ");
                rlLoading.setVisibility(View.GONE);
                Toast.makeText(GpsSendActivity.this, getString(R.string.check_network_connection), Toast.LENGTH_SHORT).show();
                showSnackbar(getString(R.string.check_network_connection), mainLayout);
                onBackPressed();
            }
        });
    }

    /**
     * Removes every child of the parameter container so that only one form is shown at a time. It
     * does nothing when the container is null or already empty. Any exception from the removal is
     * printed and swallowed. Every form builder calls it, and so does the attribute-less command
     * path.
     */
    public void cleanLayout() {
        if (llParameterContainer != null && llParameterContainer.getChildCount() > 0) {
            try {
                llParameterContainer.removeViews(0, llParameterContainer.getChildCount());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the form for commands whose first attribute is of type "string", in one of three
     * shapes: a single field when there is at most one attribute, name/phone pairs with icons for
     * "setPhonebook", and plain field pairs otherwise. Each shape creates its cards and rebinds
     * vSend. The cards are then stacked with spacers inside a ScrollView.
     */
    public void createStringLayout(DeviceCommand deviceCommand) {
        // The previous form is removed first, so cards from an earlier command never mix with this
        // one.
        cleanLayout();

        final LinearLayout containerLayout = new LinearLayout(getApplication().getBaseContext());
        // nameArray and phoneArray stay index-aligned: entry k of each comes from card row k. The
        // send handlers capture both lists and read the field texts at click time.
        ArrayList<EditText> nameArray = new ArrayList<>();
        ArrayList<EditText> phoneArray = new ArrayList<>();

        ScrollView wrappingScrollView = new ScrollView(getApplication().getBaseContext());
        wrappingScrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        containerLayout.setOrientation(LinearLayout.VERTICAL);

        // Cards are collected here and attached after the branch-specific code, so all three
        // shapes share the same stacking and spacing.
        final ArrayList<CardView> views = new ArrayList<>();

        if (containerLayout.getChildCount() > 0) {
            try {
                containerLayout.removeViews(0, containerLayout.getChildCount());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Single-field shape. Attribute 0 always exists here, because setTypeSpinnerListeners only
        // calls this method after reading attribute 0's type.
        if (deviceCommand.getAttributes().size() <= 1) {

            LinearLayout cardLayout = new LinearLayout(getApplication().getBaseContext());
            cardLayout.setOrientation(LinearLayout.VERTICAL);
            CardView card = new CardView(getApplication().getBaseContext());

            // One-line text field with sentence capitalization; attribute 0's title is used as its
            // hint.
            final EditText valueField = new EditText(getApplication().getBaseContext());
            valueField.setTextColor(getResources().getColor(R.color.grey));
            valueField.setBackground(ContextCompat.getDrawable(getBaseContext(), R.drawable.custom_edit_text));
            valueField.setHint(deviceCommand.getAttributes().get(0).getTitle());
            valueField.setHintTextColor(getResources().getColor(R.color.grey2));
            valueField.setCompoundDrawablePadding(5);
            valueField.setHint(deviceCommand.getAttributes().get(0).getTitle());
            valueField.setImeOptions(EditorInfo.IME_ACTION_DONE);
            valueField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            valueField.setSingleLine(true);

            cardLayout.addView(valueField);

            // The single-field card gets a semi-transparent white background; the pair shapes use
            // a light grey one.
            card.setBackgroundColor(getResources().getColor(R.color.whiteTransparent60));
            card.addView(cardLayout);
            views.add(card);

            // Send handler for the single field. An empty text shows a toast and sends nothing.
            // Otherwise the raw text goes to sendGprsCommandData with the command type and the
            // device id current at click time.
            vSend.setOnClickListener(v -> {
                if (valueField.getText().toString().equals("")) {
                    Toast.makeText(GpsSendActivity.this, getString(R.string.error_not_all_fields_entered), Toast.LENGTH_SHORT).show();
                } else {
                    // Send requests take the language from the R.string.lang resource, while the
                    // load requests use LanguageHelper.getLanguage.
                    API.get(GpsSendActivity.this).sendGprsCommandData(
                            api_key,
                            getResources().getString(R.string.lang),
                            deviceId_GLOBAL,
                            deviceCommand.getType(),
                            valueField.getText().toString()
                    ).enqueue(new Callback<Void>() {
                        @Override
                        public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                            // Logs the HTTP status message; the body type is Void, so there is no
                            // content to read.
                            Log.d("RESPON SEND onResponse", response.message());
                            if (response.isSuccessful()) {
                                showSnackbar(getString(R.string.gprsCommandSent), mainLayout);
                            } else {
                                // 400 is shown as the device being offline; every other error
                                // status gets the generic message.
                                if (response.code() == 400) {
                                    showSnackbar(getString(R.string.deviceOffline), mainLayout);
                                } else {
                                    showSnackbar(getString(R.string.errorHappened), mainLayout);
                                }
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                            // Network failures only show a snackbar; the user stays on the form
                            // and can send again.
                            Log.d("RESPON SEND onFailure", t.getMessage());
                            showSnackbar(getString(R.string.check_network_connection), mainLayout);
                        }
                    });
                }
            });

        } else if (deviceCommand.getType().equals("setPhonebook")) {
            // Phonebook shape: attributes are read in pairs, so row k uses attribute 2k for the
            // name hint and attribute 2k + 1 for the phone hint. For example, four attributes give
            // two cards.
            for (int i = 0; i < deviceCommand.getAttributes().size(); i += 2) {
                LinearLayout cardLayout = new LinearLayout(getApplication().getBaseContext());
                cardLayout.setOrientation(LinearLayout.VERTICAL);
                CardView card = new CardView(getApplication().getBaseContext());

                // The person icon's intrinsic size is measured once and reused as the bounds of
                // both icons in this row.
                final Drawable nameIcon = getResources().getDrawable(R.drawable.ic_person_black_24dp);
                int height = nameIcon.getIntrinsicHeight();
                int width = nameIcon.getIntrinsicWidth();
                // setCompoundDrawables draws a drawable only with bounds already set, which is why
                // setBounds runs before the icon is attached.
                nameIcon.setBounds(0, 0, width, height);
                TextView separator = new TextView(getApplication().getBaseContext());
                // A 25 px grey strip between the name and phone fields of one card.
                separator.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 25));
                separator.setBackgroundColor(getResources().getColor(R.color.grey2));
                final EditText nameField = new EditText(getApplication().getBaseContext());
                nameField.setTextColor(getResources().getColor(R.color.grey));
                nameField.setBackground(ContextCompat.getDrawable(getBaseContext(), R.drawable.custom_edit_text));
                nameField.setCompoundDrawables(nameIcon, null, null, null);
                nameField.setCompoundDrawablePadding(20);
                nameField.setHint(deviceCommand.getAttributes().get(i).getTitle());
                nameField.setHintTextColor(getResources().getColor(R.color.grey2));
                nameField.setImeOptions(EditorInfo.IME_ACTION_DONE);
                nameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                nameField.setSingleLine(true);
                // The name and phone fields of a row both get the attribute index i (0, 2, 4, ...)
                // as tag and id. The send handler reaches the fields through the two lists, not by
                // id.
                nameField.setTag(i);
                nameField.setId(i);

                final Drawable phoneIcon = getResources().getDrawable(R.drawable.ic_phone_black_24dp);
                phoneIcon.setBounds(0, 0, width, height);
                final EditText phoneField = new EditText(getApplication().getBaseContext());
                phoneField.setTextColor(getResources().getColor(R.color.grey));
                phoneField.setBackground(ContextCompat.getDrawable(getBaseContext(), R.drawable.custom_edit_text));
                phoneField.setCompoundDrawables(phoneIcon, null, null, null);
                phoneField.setCompoundDrawablePadding(20);
                phoneField.setHint(deviceCommand.getAttributes().get(i + 1).getTitle());
                phoneField.setHintTextColor(getResources().getColor(R.color.grey2));
                phoneField.setImeOptions(EditorInfo.IME_ACTION_DONE);
                // Phone fields open the phone keypad; name fields use capitalized text.
                phoneField.setInputType(InputType.TYPE_CLASS_PHONE);
                phoneField.setSingleLine(true);
                phoneField.setTag(i);
                phoneField.setId(i);

                // Added to the lists in the same iteration, which keeps the row alignment the send
                // handler relies on.
                nameArray.add(nameField);
                phoneArray.add(phoneField);
                cardLayout.addView(nameField);
                cardLayout.addView(separator);
                cardLayout.addView(phoneField);

                card.setBackgroundColor(getResources().getColor(R.color.greyLightest));
                card.addView(cardLayout);
                views.add(card);
            }

            // Phonebook send. Keys use the row index, not the attribute names: two rows give
            // name[0], phone[0], name[1], phone[1], in that order because LinkedHashMap keeps
            // insertion order. Empty fields are sent as empty strings; this handler has no empty
            // check.
            vSend.setOnClickListener(v -> {
                LinkedHashMap<String, String> sMap = new LinkedHashMap<>();

                for (int i = 0; i < nameArray.size(); i++) {
                    sMap.put("name[" + i + "]", nameArray.get(i).getText().toString());
                    sMap.put("phone[" + i + "]", phoneArray.get(i).getText().toString());
                }

                // The map overload of sendGprsCommand, carrying the indexed field values.
                API.get(GpsSendActivity.this).sendGprsCommand(
                        api_key,
                        getResources().getString(R.string.lang),
                        deviceId_GLOBAL,
                        deviceCommand.getType(),
                        sMap
                ).enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                        Log.d("RESPON SEND onResponse", response.message());
                        if (response.isSuccessful()) {
                            showSnackbar(getString(R.string.gprsCommandSent), mainLayout);
                        } else {
                            if (response.code() == 400) {
                                showSnackbar(getString(R.string.deviceOffline), mainLayout);
                            } else {
                                showSnackbar(getString(R.string.errorHappened), mainLayout);
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                        Log.d("RESPON SEND onFailure", t.getMessage());
                        showSnackbar(getString(R.string.check_network_connection), mainLayout);
                    }
                });
            });
        } else {

            // Generic pair shape. It is laid out like the phonebook rows but without icons and
            // without an explicit input type, so both fields keep the EditText default.
            for (int i = 0; i < deviceCommand.getAttributes().size(); i += 2) {
                LinearLayout cardLayout = new LinearLayout(getApplication().getBaseContext());
                cardLayout.setOrientation(LinearLayout.VERTICAL);
                CardView card = new CardView(getApplication().getBaseContext());

                TextView separator = new TextView(getApplication().getBaseContext());
                separator.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 25));
                separator.setBackgroundColor(getResources().getColor(R.color.grey2));
                final EditText nameField = new EditText(getApplication().getBaseContext());
                nameField.setTextColor(getResources().getColor(R.color.grey));
                nameField.setBackground(ContextCompat.getDrawable(getBaseContext(), R.drawable.custom_edit_text));
                nameField.setCompoundDrawablePadding(20);
                nameField.setHint(deviceCommand.getAttributes().get(i).getTitle());
                nameField.setHintTextColor(getResources().getColor(R.color.grey2));
                nameField.setImeOptions(EditorInfo.IME_ACTION_DONE);
                nameField.setSingleLine(true);
                nameField.setTag(i);
                nameField.setId(i);

                final EditText phoneField = new EditText(getApplication().getBaseContext());
                phoneField.setTextColor(getResources().getColor(R.color.grey));
                phoneField.setBackground(ContextCompat.getDrawable(getBaseContext(), R.drawable.custom_edit_text));
                phoneField.setCompoundDrawablePadding(20);
                phoneField.setHint(deviceCommand.getAttributes().get(i + 1).getTitle());
                phoneField.setHintTextColor(getResources().getColor(R.color.grey2));
                phoneField.setImeOptions(EditorInfo.IME_ACTION_DONE);
                phoneField.setSingleLine(true);
                phoneField.setTag(i);
                phoneField.setId(i);
                nameArray.add(nameField);
                phoneArray.add(phoneField);
                cardLayout.addView(nameField);
                cardLayout.addView(separator);
                cardLayout.addView(phoneField);

                card.setBackgroundColor(getResources().getColor(R.color.greyLightest));
                card.addView(cardLayout);
                views.add(card);
            }

            // Generic send. The key format depends on the attribute count, and the values always
            // come from the row fields in list order.
            vSend.setOnClickListener(v -> {
                LinkedHashMap<String, String> sMap = new LinkedHashMap<>();

                // Only more than one attribute reaches this branch, so this case means exactly two
                // attributes and one row. For attributes a and b, the inner loop runs once and
                // yields {a: first field text, b: second field text}, using the plain names
                // without an index.
                if (deviceCommand.getAttributes().size() <= 2) {
                    for (int i = 0; i < nameArray.size(); i++) {
                        for (int j = 0; j < deviceCommand.getAttributes().size(); j = j + 2) {
                            sMap.put(deviceCommand.getAttributes().get(j).getName(), nameArray.get(i).getText().toString());
                            sMap.put(deviceCommand.getAttributes().get(j + 1).getName(), phoneArray.get(i).getText().toString());
                        }
                    }
                } else {
                    // With more than two attributes, each key gets the row index appended. Row i
                    // holds attributes 2i and 2i + 1, so attributes a, b, c, d produce two rows
                    // and the keys a[0], b[0], c[1], d[1], one value per attribute.
                    for (int i = 0; i < nameArray.size(); i++) {
                        // Attribute pair for row i starts at 2i, matching how the rows were built
                        // from attributes i and i + 1 with i stepping by two.
                        int j = i * 2;
                        sMap.put(deviceCommand.getAttributes().get(j).getName() + "[" + i + "]", nameArray.get(i).getText().toString());
                        sMap.put(deviceCommand.getAttributes().get(j + 1).getName() + "[" + i + "]", phoneArray.get(i).getText().toString());
                    }
                }

                // The same map overload as the phonebook path, with keys built from the attribute
                // names.
                API.get(GpsSendActivity.this).sendGprsCommand(
                        api_key,
                        getResources().getString(R.string.lang),
                        deviceId_GLOBAL,
                        deviceCommand.getType(),
                        sMap
                ).enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                        Log.d("RESPON SEND onResponse", response.message());
                        if (response.isSuccessful()) {
                            showSnackbar(getString(R.string.gprsCommandSent), mainLayout);
                        } else {
                            if (response.code() == 400) {
                                showSnackbar(getString(R.string.deviceOffline), mainLayout);
                            } else {
                                showSnackbar(getString(R.string.errorHappened), mainLayout);
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                        Log.d("RESPON SEND onFailure", t.getMessage());
                        showSnackbar(getString(R.string.check_network_connection), mainLayout);
                    }
                });
            });
        }

        // A 50 px white spacer follows each card. Two cards produce card, spacer, card, spacer in
        // the container.
        for (CardView cardView : views) {
            final TextView spacer = new TextView(getApplication().getBaseContext());
            spacer.setBackgroundColor(getResources().getColor(R.color.white1));
            spacer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
            containerLayout.addView(cardView);
            containerLayout.addView(spacer);
        }

        // The ScrollView holds the single vertical container, so long phonebooks scroll inside the
        // parameter area.
        wrappingScrollView.addView(containerLayout);
        llParameterContainer.addView(wrappingScrollView);
    }

    /**
     * Builds the form for commands whose first attribute is of type "text": a title, a multi-line
     * field prefilled with the attribute default, and a description. Only attribute 0 is used.
     * Send posts the field's text as a single value.
     */
    public void createTextLayout(DeviceCommand deviceCommand) {
        cleanLayout();

        final LinearLayout containerLayout = new LinearLayout(getApplication().getBaseContext());
        containerLayout.setOrientation(LinearLayout.VERTICAL);

        TextView titleView = new TextView(getApplication().getBaseContext());
        titleView.setText(deviceCommand.getAttributes().get(0).getTitle());
        titleView.setTextColor(getResources().getColor(R.color.grey1));
        titleView.setTextSize(18);

        final EditText editText = new EditText(getApplication().getBaseContext());
        editText.setTextColor(getResources().getColor(R.color.grey));
        editText.setBackground(ContextCompat.getDrawable(getBaseContext(), R.drawable.custom_edit_text));
        editText.setHint(deviceCommand.getAttributes().get(0).getTitle());
        editText.setHintTextColor(getResources().getColor(R.color.grey2));
        // Prefilled with the attribute default, so Send posts that default unless the user edits
        // or clears it.
        editText.setText(deviceCommand.getAttributes().get(0).getDefault());
        editText.setHint(deviceCommand.getAttributes().get(0).getTitle());
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // Unlike the other generated fields, this one accepts several lines.
        editText.setSingleLine(false);

        TextView descriptionView = new TextView(getApplication().getBaseContext());
        // replaceAll treats "<br>" as a regular expression matching that exact lowercase tag, so
        // "a<br>b" is shown on two lines. Other spellings of the tag stay as text.
        descriptionView.setText(deviceCommand.getAttributes().get(0).getDescription().replaceAll("<br>", "\n"));
        descriptionView.setTextColor(getResources().getColor(R.color.grey2));
        descriptionView.setTextSize(14);

        containerLayout.addView(titleView);
        containerLayout.addView(editText);

        containerLayout.addView(descriptionView);

        // Added directly without a ScrollView, unlike the string form.
        llParameterContainer.addView(containerLayout);

        // An empty text shows a toast and sends nothing; otherwise the whole text is sent through
        // sendGprsCommandData.
        vSend.setOnClickListener(v -> {
            if (editText.getText().toString().equals("")) {
                Toast.makeText(GpsSendActivity.this, getString(R.string.error_not_all_fields_entered), Toast.LENGTH_SHORT).show();
            } else {
                API.get(GpsSendActivity.this).sendGprsCommandData(
                        api_key,
                        getResources().getString(R.string.lang),
                        deviceId_GLOBAL,
                        deviceCommand.getType(),
                        editText.getText().toString()
                ).enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                        Log.d("RESPON SEND onResponse", response.message());
                        if (response.isSuccessful()) {
                            showSnackbar(getString(R.string.gprsCommandSent), mainLayout);
                        } else {
                            if (response.code() == 400) {
                                showSnackbar(getString(R.string.deviceOffline), mainLayout);
                            } else {
                                showSnackbar(getString(R.string.errorHappened), mainLayout);
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                        Log.d("RESPON SEND onFailure", t.getMessage());
                        showSnackbar(getString(R.string.check_network_connection), mainLayout);
                    }
                });
            }
        });
    }

    /**
     * Builds the form for commands whose first attribute is of type "select". It shows a spinner
     * of attribute 0's option titles and, when a second attribute exists, a field for it. The send
     * handler then picks one of several request shapes, based on the attribute count, attribute
     * names and command type.
     */
    public void createSelectLayout(DeviceCommand deviceCommand) {
        // The field and card views are created before cleanLayout runs; that is harmless because
        // none of them is attached to the container yet.
        final EditText editText = new EditText(getApplication().getBaseContext());

        LinearLayout inner_linearLayout = new LinearLayout(getApplication().getBaseContext());
        inner_linearLayout.setOrientation(LinearLayout.VERTICAL);

        CardView cardView = new CardView(getApplication().getBaseContext());
        cardView.setBackgroundColor(getResources().getColor(R.color.white1));

        cleanLayout();

        LinearLayout containerLayout = new LinearLayout(getApplication().getBaseContext());
        containerLayout.setOrientation(LinearLayout.VERTICAL);

        TextView titleView = new TextView(getApplication().getBaseContext());
        // Attribute 0's title labels the spinner.
        titleView.setText(deviceCommand.getAttributes().get(0).getTitle());
        titleView.setTextColor(getResources().getColor(R.color.grey1));
        titleView.setTextSize(18);

        ArrayList<String> options = new ArrayList<>();

        // Without options the spinner shows a single placeholder entry; the send paths then keep
        // their default values.
        if (deviceCommand.getAttributes().get(0).getOptions() == null) {
            options.add("No options...");
        } else {
            for (Option option : deviceCommand.getAttributes().get(0).getOptions()) {
                options.add(option.getTitle());
            }
        }

        // This spinner is local to the form, separate from sssType; the send handler reads its
        // current selection at click time.
        SameSelectionSpinner sameSelectionSpinner = new SameSelectionSpinner(this);

        // Built from the titles collected above, so spinner position k shows option k, or the
        // single placeholder when there are no options.
        sameSelectionSpinner
                .setAdapter(new ArrayAdapter<>(this, R.layout.spinner_item, options));

        sameSelectionSpinner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Stretched to full width and given the custom spinner background, with 25 px of
        // horizontal padding.
        sameSelectionSpinner.setBackground(ContextCompat.getDrawable(getBaseContext(), R.drawable.custom_spinner));
        sameSelectionSpinner.setPadding(25, 0, 25, 0);
        // Wrapper that keeps the spinner at full width inside the vertical container.
        RelativeLayout rlSpinner = new RelativeLayout(getApplication().getBaseContext());
        rlSpinner.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        rlSpinner.addView(sameSelectionSpinner);

        // Selecting position 1 up front makes the spinner start on the second option when there is
        // one. The numeric field below accepts signed integers only.
        if (deviceCommand.getAttributes().size() >= 2) {
            // Options A, B, C start the spinner on B; with the placeholder only, it stays on
            // position 0.
            sameSelectionSpinner.setSelection(options.size() > 1 ? 1 : 0);
            TextView secondTitleView = new TextView(getApplication().getBaseContext());
            // Attribute 1's title serves both as the label above the field and as its hint.
            secondTitleView.setText(deviceCommand.getAttributes().get(1).getTitle());
            secondTitleView.setTextSize(18);
            secondTitleView.setTextColor(getResources().getColor(R.color.grey1));

            editText.setTextColor(getResources().getColor(R.color.grey));
            editText.setBackground(ContextCompat.getDrawable(getBaseContext(), R.drawable.custom_edit_text));
            editText.setHint(deviceCommand.getAttributes().get(1).getTitle());
            editText.setHintTextColor(getResources().getColor(R.color.grey2));
            editText.setHint(deviceCommand.getAttributes().get(1).getTitle());
            editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            editText.setInputType(InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER);
            editText.setSingleLine(true);

            inner_linearLayout.addView(secondTitleView);
            inner_linearLayout.addView(editText);
            // The card gets its content only in this branch; with a single attribute it is still
            // added below but stays empty.
            cardView.addView(inner_linearLayout);
        }

        // Order in the form: title, spinner, then the optional card with the second field.
        containerLayout.addView(titleView);
        containerLayout.addView(rlSpinner);
        containerLayout.addView(cardView);

        llParameterContainer.addView(containerLayout);

        // Send handler for select commands. With two or more attributes, it validates the field
        // and maps the selection to an option id. With one attribute, only a request built from
        // spinner position 1 is sent.
        vSend.setOnClickListener(v -> {
            if (deviceCommand.getAttributes().size() >= 2) {
                // Defaults sent when nothing overrides them: 0 for the number and "minute" for the
                // option id.
                int entered = 0;
                String id = "minute";
                if (editText.getText().toString().equals("")) {
                    Toast.makeText(GpsSendActivity.this, getString(R.string.error_not_all_fields_entered), Toast.LENGTH_SHORT).show();
                    return;
                } else if (!deviceCommand.getAttributes().get(1).getName().equals("phone")) {
                    // An empty field only shows a toast and sends nothing. A phone is sent as typed
                    // below; any other text that is not a plain integer shows the same toast.
                    try {
                        // The field is trimmed before parsing, so " 15 " gives 15, while "1.5" or
                        // "abc" throw NumberFormatException and end in a toast.
                        entered = Integer.valueOf(editText.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        Toast.makeText(GpsSendActivity.this, getString(R.string.error_not_all_fields_entered), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // This maps the spinner's selected title back to its option id. If several options
                // share a title the last one wins, and if none matches (or there are no options),
                // id keeps the default "minute".
                for (int i = 0; deviceCommand.getAttributes().get(0).getOptions() != null && i < deviceCommand.getAttributes().get(0).getOptions().size(); i++) {
                    if (sameSelectionSpinner.getSelectedItem().toString().equals(deviceCommand.getAttributes().get(0).getOptions().get(i).getTitle())) {
                        id = deviceCommand.getAttributes().get(0).getOptions().get(i).getId();
                    }
                }

                // Phone path: the roles swap. entered becomes the selected option's id parsed as
                // an integer, and id becomes the trimmed phone text; selecting an option with id
                // "2" and typing "555" sends 2 and "555". These option ids go through
                // Integer.valueOf outside any try block, so they have to be integer strings.
                if (deviceCommand.getAttributes().get(1).getName().equals("phone")) {

                    for (int i = 0; deviceCommand.getAttributes().get(0).getOptions() != null && i < deviceCommand.getAttributes().get(0).getOptions().size(); i++) {
                        if (sameSelectionSpinner.getSelectedItem().toString().equals(deviceCommand.getAttributes().get(0).getOptions().get(i).getTitle())) {
                            entered = Integer.valueOf(deviceCommand.getAttributes().get(0).getOptions().get(i).getId());
                            if (editText.getText().toString().equals("")) {
                                Toast.makeText(GpsSendActivity.this, getString(R.string.error_not_all_fields_entered), Toast.LENGTH_SHORT).show();
                            } else {
                                id = editText.getText().toString().trim();
                            }
                        }
                    }
                    // Passes the int first and the String second; the other path below passes them
                    // in the reverse order, which selects a different sendGprsCommand overload.
                    API.get(GpsSendActivity.this).sendGprsCommand(
                            api_key,
                            getResources().getString(R.string.lang),
                            deviceId_GLOBAL,
                            deviceCommand.getType(),
                            entered, id
                    ).enqueue(new Callback<Void>() {
                        @Override
                        public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                            Log.d("RESPON SEND onResponse", response.message());
                            if (response.isSuccessful()) {
                                showSnackbar(getString(R.string.gprsCommandSent), mainLayout);
                            } else {
                                if (response.code() == 400) {
                                    showSnackbar(getString(R.string.deviceOffline), mainLayout);
                                } else {
                                    showSnackbar(getString(R.string.errorHappened), mainLayout);
                                }
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                            Log.d("RESPON SEND onFailure", t.getMessage());
                            showSnackbar(getString(R.string.check_network_connection), mainLayout);
                        }
                    });
                } else {

                    // Non-phone path: the mapped option id is sent first and the parsed number
                    // second. Selecting an option with id "x" and typing "30" sends "x" and 30.
                    API.get(GpsSendActivity.this).sendGprsCommand(
                            api_key,
                            getResources().getString(R.string.lang),
                            deviceId_GLOBAL,
                            deviceCommand.getType(),
                            id, entered
                    ).enqueue(new Callback<Void>() {
                        @Override
                        public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                            Log.d("RESPON SEND onResponse", response.message());
                            if (response.isSuccessful()) {
                                showSnackbar(getString(R.string.gprsCommandSent), mainLayout);
                            } else {
                                if (response.code() == 400) {
                                    showSnackbar(getString(R.string.deviceOffline), mainLayout);
                                } else {
                                    showSnackbar(getString(R.string.errorHappened), mainLayout);
                                }
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                            Log.d("RESPON SEND onFailure", t.getMessage());
                            showSnackbar(getString(R.string.check_network_connection), mainLayout);
                        }
                    });
                }
            } else {
                switch (sameSelectionSpinner.getSelectedItemPosition()) { //checked position in spinners
                    case 0:

                        if (deviceCommand.getAttributes().get(0).getName().equals("enable")) {
                        } else {
                        }
                        break;
                    // Position 1 is the case that issues a request in this single-attribute path.
                    case 1:

                        // The name of attribute 0 decides the request: "enable" branches further
                        // on the command type, and any other name sends the constant 1.
                        if (deviceCommand.getAttributes().get(0).getName().equals("enable")) {

                            if (deviceCommand.getType().equals("requestPhoto")) {

                                // requestPhoto sends the selected option title parsed as an
                                // integer, so a title of "3" sends 3. A title that is not an
                                // integer throws NumberFormatException here.
                                API.get(GpsSendActivity.this).sendGprsCommandRequestPhoto(
                                        api_key,
                                        getResources().getString(R.string.lang),
                                        deviceId_GLOBAL,
                                        deviceCommand.getType(),
                                        Integer.valueOf(sameSelectionSpinner.getSelectedItem().toString())
                                ).enqueue(new Callback<Void>() {
                                    @Override
                                    public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                                        Log.d("RESPON SEND onResponse", response.message());
                                        if (response.isSuccessful()) {
                                            showSnackbar(getString(R.string.gprsCommandSent), mainLayout);
                                        } else {
                                            if (response.code() == 400) {
                                                showSnackbar(getString(R.string.deviceOffline), mainLayout);
                                            } else {
                                                showSnackbar(getString(R.string.errorHappened), mainLayout);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                                        Log.d("RESPON SEND onFailure", t.getMessage());
                                        showSnackbar(getString(R.string.check_network_connection), mainLayout);
                                    }
                                });

                            } else if (deviceCommand.getType().equals("template")) {
                                // Maps the selected title to its option id, with "minute" kept
                                // when no title matches. This loop reads getOptions() without the
                                // null guard used above, so it expects the options list to be
                                // present.
                                String type = "minute";
                                for (int i = 0; i < deviceCommand.getAttributes().get(0).getOptions().size(); i++) {
                                    if (sameSelectionSpinner.getSelectedItem().toString().equals(deviceCommand.getAttributes().get(0).getOptions().get(i).getTitle())) {
                                        type = deviceCommand.getAttributes().get(0).getOptions().get(i).getId();
                                    }
                                }

                                // The single-String overload of sendGprsCommand, carrying the
                                // option id found above.
                                API.get(GpsSendActivity.this).sendGprsCommand(
                                        api_key,
                                        getResources().getString(R.string.lang),
                                        deviceId_GLOBAL,
                                        deviceCommand.getType(), type
                                ).enqueue(new Callback<Void>() {
                                    @Override
                                    public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                                        Log.d("RESPON SEND onResponse", response.message());
                                        if (response.isSuccessful()) {
                                            showSnackbar(getString(R.string.gprsCommandSent), mainLayout);
                                        } else {
                                            if (response.code() == 400) {
                                                showSnackbar(getString(R.string.deviceOffline), mainLayout);
                                            } else {
                                                showSnackbar(getString(R.string.errorHappened), mainLayout);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                                        Log.d("RESPON SEND onFailure", t.getMessage());
                                        showSnackbar(getString(R.string.check_network_connection), mainLayout);
                                    }
                                });
                            } else {
                                // Other "enable" commands fall back to "GMT" when no option title
                                // matches the selection; otherwise the matched option's id is sent
                                // through sendGprsCommandGMT.
                                String id = "GMT";

                                for (int i = 0; i < deviceCommand.getAttributes().get(0).getOptions().size(); i++) {
                                    if (sameSelectionSpinner.getSelectedItem().toString().equals(deviceCommand.getAttributes().get(0).getOptions().get(i).getTitle())) {
                                        id = deviceCommand.getAttributes().get(0).getOptions().get(i).getId();
                                    }
                                }

                                API.get(GpsSendActivity.this).sendGprsCommandGMT(
                                        api_key,
                                        getResources().getString(R.string.lang),
                                        deviceId_GLOBAL,
                                        deviceCommand.getType(),
                                        id
                                ).enqueue(new Callback<Void>() {
                                    @Override
                                    public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                                        Log.d("RESPON SEND onResponse", response.message());
                                        if (response.isSuccessful()) {
                                            showSnackbar(getString(R.string.gprsCommandSent), mainLayout);
                                        } else {
                                            if (response.code() == 400) {
                                                showSnackbar(getString(R.string.deviceOffline), mainLayout);
                                            } else {
                                                showSnackbar(getString(R.string.errorHappened), mainLayout);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                                        Log.d("RESPON SEND onFailure", t.getMessage());
                                        showSnackbar(getString(R.string.check_network_connection), mainLayout);
                                    }
                                });

                            }
                        } else {

                            // When attribute 0 is not named "enable", the value is the constant 1,
                            // whatever option title sits at position 1.
                            API.get(GpsSendActivity.this).sendGprsCommand(
                                    api_key,
                                    getResources().getString(R.string.lang),
                                    deviceId_GLOBAL,
                                    deviceCommand.getType(),
                                    1
                            ).enqueue(new Callback<Void>() {
                                @Override
                                public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                                    Log.d("RESPON SEND onResponse", response.message());
                                    if (response.isSuccessful()) {
                                        showSnackbar(getString(R.string.gprsCommandSent), mainLayout);
                                    } else {
                                        if (response.code() == 400) {
                                            showSnackbar(getString(R.string.deviceOffline), mainLayout);
                                        } else {
                                            showSnackbar(getString(R.string.errorHappened), mainLayout);
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                                    Log.d("RESPON SEND onFailure", t.getMessage());
                                    showSnackbar(getString(R.string.check_network_connection), mainLayout);
                                }
                            });
                        }

                        break;
                    default:
                        sameSelectionSpinner.getSelectedItem().toString().toLowerCase();
                        deviceCommand.getAttributes().get(0).getName().equals("enable");
                }
            }
        });
    }

    /**
     * Wires the device autocomplete once the device list has loaded. Picking a suggestion resolves
     * it to a device id, loads that device's commands and hides the keyboard. Click and focus
     * handlers keep the dropdown easy to open.
     */
    public void initAutoCompleteTextView() {
        // The adapter shows the devices_gprs items as given; the item click listener searches the
        // same list again by each device's value.
        actvDeviceName.setAdapter(new ArrayAdapter<>(this, R.layout.spinner_item, mSendCommandDataResult.devices_gprs));
        // Suggestions start after a single typed character.
        actvDeviceName.setThreshold(1);

        //set dropdown on click
        actvDeviceName.setOnClickListener(view -> actvDeviceName.showDropDown());

        // The adapter position i is not used; the id is found by comparing the field text with
        // each device's value, and the first equal value wins because of the break.
        actvDeviceName.setOnItemClickListener((adapterView, view, i, l) -> {
            for (int j = 0; j < mSendCommandDataResult.devices_gprs.size(); j++) {
                if (mSendCommandDataResult.devices_gprs.get(j).value.equals(actvDeviceName.getText().toString())) {
                    deviceId_GLOBAL = mSendCommandDataResult.devices_gprs.get(j).id;
                    break;
                }
            }

            // Runs even when no value matched, in which case deviceId_GLOBAL keeps its earlier
            // value (0 before any successful pick) and that id's commands are requested.
            getTypeAndParameters(deviceId_GLOBAL);

            // Closes the soft keyboard using the clicked row's window token; skipped when the view
            // is null.
            InputMethodManager inputManager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);

            if (view != null) {
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        });

        // Gaining focus opens the full dropdown without typing. Losing focus closes it and hides
        // the keyboard using the field's own window token.
        actvDeviceName.setOnFocusChangeListener((view, focused) -> {
            if (focused) {
                actvDeviceName.showDropDown();
            } else {
                actvDeviceName.dismissDropDown();

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        });
    }

    /**
     * Attaches the command spinner listener. Each selection is matched back to commands by title,
     * and the matching command decides which form is built and what vSend does. A command whose
     * first attribute has a type other than select, string or text leaves the previous form and
     * send handler in place.
     */
    public void setTypeSpinnerListeners(SameSelectionSpinner spinner, ArrayList<DeviceCommand> deviceCommands) {
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // match the selected title against the command titles
                for (int j = 0; j < deviceCommands.size(); j++) {
                    // The loop has no break, so every command with the selected title is handled
                    // in turn. Each one clears the container and rebinds vSend, so the last
                    // matching command's form is the one that stays.
                    if (adapterView.getItemAtPosition(i).toString().equals(deviceCommands.get(j).getTitle())) {
                        // Commands without attributes get no form: the container is cleared and
                        // Send posts only the command type with the current device id.
                        if (deviceCommands.get(j).getAttributes() == null) {
                            cleanLayout();
                            // A lambda can only capture effectively final locals, so the loop
                            // index is copied before the listener is built.
                            final int finalJ = j;
                            vSend.setOnClickListener(v -> API.get(GpsSendActivity.this).sendGprsCommand(
                                    api_key,
                                    getResources().getString(R.string.lang),
                                    deviceId_GLOBAL,
                                    deviceCommands.get(finalJ).getType()
                            ).enqueue(new Callback<Void>() {
                                @Override
                                public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                                    Log.d("RESPON SEND onResponse", response.message());
                                    if (response.isSuccessful()) {
                                        showSnackbar(getString(R.string.gprsCommandSent), mainLayout);
                                    } else {
                                        if (response.code() == 400) {
                                            showSnackbar(getString(R.string.deviceOffline), mainLayout);
                                        } else {
                                            showSnackbar(getString(R.string.errorHappened), mainLayout);
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                                    Log.d("RESPON SEND onFailure", t.getMessage());
                                    showSnackbar(getString(R.string.check_network_connection), mainLayout);
                                }
                            }));
                        } else if (deviceCommands.get(j).getAttributes().get(0).getType().equals("select")) {
                            // The dispatch reads only attribute 0's type; the chosen builder
                            // decides how any further attributes are used.
                            createSelectLayout(deviceCommands.get(j));
                        } else if (deviceCommands.get(j).getAttributes().get(0).getType().equals("string")) {
                            createStringLayout(deviceCommands.get(j));
                        } else if (deviceCommands.get(j).getAttributes().get(0).getType().equals("text")) {
                            createTextLayout(deviceCommands.get(j));
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Loads the user's saved templates and fills the given spinner with their titles. A "no
     * template" entry with an empty message is prepended at position 0, and the listener then
     * copies the chosen template's message into the given field. A non-2xx response takes no
     * branch here and shows nothing, while a null body or a network failure shows a message and
     * leaves the screen.
     */
    private void setGprsTemplateSpinner(SameSelectionSpinner spinner, EditText editText) {
        API.get(GpsSendActivity.this).getUserGprsTemplates(
                api_key,
                getResources().getString(R.string.lang)
        ).enqueue(new Callback<GetUserGprsTemplatesResult>() {
            @Override
            public void onResponse(@NonNull Call<GetUserGprsTemplatesResult> call, @NonNull Response<GetUserGprsTemplatesResult> response) {
                Log.d(TAG, "onResponse: ");
                if (response.isSuccessful()) {

                    GetUserGprsTemplatesResult result = response.body();

                    if (result != null) {

                        // The template list sits three levels down in the response object; the
                        // same list object is modified and then handed to the listener.
                        ArrayList<UserGprsTemplate> templates = result.items.user_gprs_templates.data;

                        UserGprsTemplate userGprsTemplate = new UserGprsTemplate();
                        userGprsTemplate.title = getString(R.string.no_template);
                        userGprsTemplate.message = "";
                        // Inserted at index 0, which shifts the server templates by one: [T1, T2]
                        // becomes [no template, T1, T2]. Picking the first entry writes the empty
                        // message, which clears the field.
                        templates.add(0, userGprsTemplate);

                        ArrayList<String> templateNames = new ArrayList<>();

                        // Titles are collected in list order, so spinner position k matches
                        // template k, including the inserted entry.
                        for (UserGprsTemplate template : templates) {
                            templateNames.add(template.title);
                        }

                        spinner.setAdapter(new ArrayAdapter<>(GpsSendActivity.this, R.layout.spinner_item, templateNames));

                        // Receives the same list whose titles back the adapter, which keeps
                        // positions aligned for the lookup.
                        setGprsTemplatesSpinnerListener(spinner, templates, editText);

                    } else {
                        Log.d(TAG, "onResponse: result=null");
                        Toast.makeText(GpsSendActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                        onBackPressed();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<GetUserGprsTemplatesResult> call, @NonNull Throwable t) {
                Log.e(TAG, "onFailure: ");
                Toast.makeText(GpsSendActivity.this, getString(R.string.check_network_connection), Toast.LENGTH_SHORT).show();
                showSnackbar(getString(R.string.check_network_connection), mainLayout);
                onBackPressed();
            }
        });
    }

    /**
     * Copies a template's message into the field when its title is selected. Position i indexes
     * both the adapter and the list, and the title comparison confirms they still match before the
     * text is replaced. For example, position 2 in [no template, T1, T2] writes T2's message.
     */
    public void setGprsTemplatesSpinnerListener(SameSelectionSpinner spinner, ArrayList<UserGprsTemplate> arrayList, EditText editText) {
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (arrayList.get(i).title.equals(adapterView.getItemAtPosition(i).toString())) {
                    editText.setText(arrayList.get(i).message);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }
}
