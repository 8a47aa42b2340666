/*
 * Shows the signed-in account's email, plan, expiration date and device count, fetched once when
 * the screen is created. onCreate sends the stored API key and the current language in an
 * asynchronous user-data request. On success the callback fills four text views through formatted
 * string resources. A refused response, a missing body or a failed request shows a short toast
 * instead.
 */
package com.aldevio.android;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.widget.TextView;
import android.widget.Toast;

import com.aldevio.android.api.API;
import com.aldevio.android.api.responses.GetUserDataResult;
import com.aldevio.android.base.BaseActivity;
import com.aldevio.android.utils.DataSaver;
import com.aldevio.android.utils.LanguageHelper;
import com.velmenex.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// The signed-in account's details as the server reports them
public class MyAccountActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);
        findViewById(R.id.imageView_back).setOnClickListener(v -> onBackPressed());

        // The key is read from DataSaver under "api_key" and cast to String. The request is only
        // queued, so onCreate returns before any data arrives and the views keep their layout text
        // until the callback runs.
        API.get(this).getUserData((String) DataSaver.getInstance(this).load("api_key"),
                LanguageHelper.getLanguage(this)).enqueue(new Callback<GetUserDataResult>() {
            @Override
            public void onResponse(@NonNull Call<GetUserDataResult> call, @NonNull Response<GetUserDataResult> response) {
                GetUserDataResult account = response.body();
                // A non-2xx status and an empty body both end here with the generic error toast,
                // and no field is filled.
                if (!response.isSuccessful() || account == null) {
                    Toast.makeText(MyAccountActivity.this, R.string.errorHappened, Toast.LENGTH_SHORT).show();
                    return;
                }
                ((TextView) findViewById(R.id.textView_email)).setText(getString(R.string.account_email, account.email));
                ((TextView) findViewById(R.id.textView_plan)).setText(getString(R.string.account_plan, account.plan));
                ((TextView) findViewById(R.id.textView_expiration)).setText(getString(R.string.account_expiration, account.expiration_date));
                ((TextView) findViewById(R.id.textView_devices)).setText(getString(R.string.account_devices, account.devices));
            }

            @Override
            public void onFailure(@NonNull Call<GetUserDataResult> call, @NonNull Throwable t) {
                Toast.makeText(MyAccountActivity.this, R.string.check_network_connection, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
