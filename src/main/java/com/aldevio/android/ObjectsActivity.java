/*
 * Lets the user register a device by name and IMEI. Pressing save trims both fields and stops with
 * a toast if either is blank; otherwise it posts them with the stored API key and language. A
 * successful response closes the screen. An error status or a failed request leaves the screen
 * open with a toast, so the entry can be sent again.
 */
package com.aldevio.android;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.EditText;
import android.widget.Toast;

import com.aldevio.android.api.API;
import com.aldevio.android.base.BaseActivity;
import com.aldevio.android.utils.DataSaver;
import com.aldevio.android.utils.LanguageHelper;
import com.velmenex.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// Adds a device (name and IMEI) to the account; the map's next refresh shows it
public class ObjectsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_objects);
        findViewById(R.id.imageView_back).setOnClickListener(v -> onBackPressed());
        final EditText name = (EditText) findViewById(R.id.editText_name);
        final EditText imei = (EditText) findViewById(R.id.editText_imei);

        findViewById(R.id.button_save).setOnClickListener(v -> {
            // The check runs on trimmed text, so a field holding only spaces, such as "  ", counts
            // as empty and stops here.
            if (name.getText().toString().trim().isEmpty() || imei.getText().toString().trim().isEmpty()) {
                Toast.makeText(this, R.string.error_not_all_fields_entered, Toast.LENGTH_SHORT).show();
                return;
            }
            // Both values are trimmed again here, so the server receives exactly the text the
            // check accepted; the IMEI gets no other format check before sending.
            API.get(this).addDevice((String) DataSaver.getInstance(this).load("api_key"), LanguageHelper.getLanguage(this),
                    name.getText().toString().trim(), imei.getText().toString().trim()).enqueue(new Callback<Void>() {
                @Override
                public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                    // Only the status matters because the body is Void; finish() returns to the
                    // previous screen without passing a result back.
                    if (response.isSuccessful()) {
                        finish();
                    } else {
                        Toast.makeText(ObjectsActivity.this, R.string.errorHappened, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                    Toast.makeText(ObjectsActivity.this, R.string.check_network_connection, Toast.LENGTH_SHORT).show();
                }
            });
        });
    }
}
