/*
 * Checks that both fields are filled, then posts the credentials while a loading indicator shows.
 * On a successful answer that has a user_api_hash, the hash is saved under api_key in DataSaver
 * and the server_url string under server_base. The hash and the remember-me choice also go to the
 * app's preference manager. Then the map starts and this screen finishes. A 401 shows a refusal
 * message, any other failed answer a generic error, and a network failure a connection message; in
 * each case the user stays on this form.
 */
package com.aldevio.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.aldevio.android.api.API;
import com.aldevio.android.api.responses.LoginResult;
import com.aldevio.android.base.BaseActivity;
import com.aldevio.android.utils.DataSaver;
import com.aldevio.android.utils.MainApplication;
import com.aldevio.android.utils.MyPreferenceManager;
import com.velmenex.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Signs in with e-mail and password; the key the server answers is stored where the app reads it,
 * then the map opens.
 */
public class LoginActivity extends BaseActivity {

    private EditText etEmail;
    private EditText etPassword;
    private CheckBox cbRememberMe;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        etEmail = findViewById(R.id.editText_email);
        etPassword = findViewById(R.id.editText_password);
        cbRememberMe = findViewById(R.id.checkBox_remember_me);
        findViewById(R.id.button_login).setOnClickListener(v -> login());
    }

    private void login() {
        String email = etEmail.getText().toString().trim();
        // The password is not trimmed, so any leading or trailing spaces are sent as typed; only
        // the e-mail is trimmed.
        String password = etPassword.getText().toString();
        if (email.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, R.string.login_fields_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        showLoading();
        API.get(this).login(email, password).enqueue(new Callback<LoginResult>() {
            @Override
            public void onResponse(@NonNull Call<LoginResult> call, @NonNull Response<LoginResult> response) {
                // The indicator is hidden before the answer is examined, and onFailure hides it
                // too, so every outcome returns control to the form.
                hideLoading();
                LoginResult result = response.body();
                // A successful code with no body, or with no hash, counts as an error, not a
                // login.
                if (response.isSuccessful() && result != null && result.user_api_hash != null) {
                    DataSaver.getInstance(LoginActivity.this).save("api_key", result.user_api_hash);
                    DataSaver.getInstance(LoginActivity.this).save("server_base", getString(R.string.server_url));
                    MyPreferenceManager prefs = MainApplication.get().getPrefManager();
                    prefs.setAPIKey(result.user_api_hash);
                    prefs.setRememberMeEnabled(cbRememberMe.isChecked());
                    startActivity(new Intent(LoginActivity.this, MapActivity.class));
                    // Finishing removes the login screen, so back from the map does not return
                    // here.
                    finish();
                } else if (response.code() == 401) {
                    Toast.makeText(LoginActivity.this, R.string.login_refused, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(LoginActivity.this, R.string.errorHappened, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<LoginResult> call, @NonNull Throwable t) {
                hideLoading();
                Toast.makeText(LoginActivity.this, R.string.check_network_connection, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
