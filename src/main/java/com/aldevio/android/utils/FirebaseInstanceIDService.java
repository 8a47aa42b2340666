/*
 * Handles Firebase token rotation. The new token is first saved in preferences. If an API key is
 * stored, the token is sent to the backend along with the current language. Without a key, only a
 * flag marking the token as refreshed is set. The upload result is logged, and an empty body, an
 * HTTP error or a network failure each show a short toast.
 */
package com.aldevio.android.utils;

import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.velmenex.R;
import com.aldevio.android.api.API;
import com.aldevio.android.api.responses.RefreshFCMTokenResult;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FirebaseInstanceIDService extends FirebaseInstanceIdService {

    public final String TAG = getClass().getSimpleName();
    /**
     * Resolved when the service object is created, so the application instance must already exist.
     */
    MyPreferenceManager prefs = MainApplication.get().getPrefManager();

    @Override
    public void onTokenRefresh() {

        //Getting registration token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();

        // Saved before any network call, so the local copy is current even if the upload fails.
        prefs.setFCMToken(refreshedToken);

        Log.d(TAG, "Refreshed token");

        String apiKey = prefs.getAPIKey();

        // The upload needs the stored API key; with none, only the flag below is set.
        if (apiKey != null){
            // The language sent is LanguageHelper.getLanguage, which yields "br" whenever the
            // stored country is BR.
            API.get(getBaseContext()).
                    refreshFCMToken(apiKey,LanguageHelper.getLanguage(this),refreshedToken).
                    enqueue(new Callback<RefreshFCMTokenResult>() {
                        @Override
                        public void onResponse(@NonNull Call<RefreshFCMTokenResult> call,
                                               @NonNull Response<RefreshFCMTokenResult> response) {
                            Log.d(TAG, "onResponse: ");
                            // isSuccessful means HTTP 2xx; a 2xx response with no body is still
                            // treated as an error below.
                            if (response.isSuccessful()) {
                                RefreshFCMTokenResult result = response.body();
                                if (result != null) {
                                    Log.d(TAG, "Refresh token success:" + result);
                                }else {
                                    Log.d(TAG, "onResponse: result=null");
                                    Toast.makeText(FirebaseInstanceIDService.this , getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Log.e(TAG, "Refresh token fail: statusCode=" + response.code()+ ", errorBody=" + response.errorBody());
                                Toast.makeText(FirebaseInstanceIDService.this , getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<RefreshFCMTokenResult> call, @NonNull Throwable t) {
                            Log.e(TAG, "onFailure: " );
                            Toast.makeText(FirebaseInstanceIDService.this, getString(R.string.check_network_connection), Toast.LENGTH_SHORT).show();
                        }
                    });
        } else {
            // Only this branch sets the flag; the upload branch leaves it unchanged.
            prefs.setIsFCMTokenRefreshed(true);
        }
    }
}
