/*
 * Startup screen that makes sure fine and coarse location and read and write external storage are
 * all granted before sending the user on. checkRuntimePermissions collects the missing ones and
 * requests them at once, requests them after an explanation dialog, or, when none is missing,
 * calls startNeededActivity. The result comes back to onRequestPermissionsResult, which goes on
 * when all four are granted and otherwise shows a toast and runs the check again.
 * startNeededActivity opens the map when a stored API key exists and remember-me is on, else the
 * login screen, and finishes this activity.
 */
package com.aldevio.android;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.velmenex.R;
import com.aldevio.android.base.BaseActivity;
import com.aldevio.android.utils.DataSaver;
import com.aldevio.android.utils.MainApplication;
import com.aldevio.android.utils.MyPreferenceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SplashScreenActivity extends BaseActivity {

    /**
     * Tags requests from this screen so their results are told apart from others in
     * onRequestPermissionsResult.
     */
    private final int REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS = 1;
    private MyPreferenceManager prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = MainApplication.get().getPrefManager();

        checkRuntimePermissions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS:
                // Every permission starts as the app holds it now, so one missing from the result
                // arrays (an interrupted request gives empty ones) keeps its real state.
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.ACCESS_FINE_LOCATION, ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION));
                perms.put(Manifest.permission.ACCESS_COARSE_LOCATION, ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION));
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE));
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE));

                for (int i = 0; i < permissions.length; i++) {
                    // Results from the request overwrite those current states. E.g. when only fine
                    // location was asked for and granted, it reads as granted and the other three
                    // keep what checkSelfPermission gave.
                    perms.put(permissions[i], grantResults[i]);
                }

                if (perms.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    startNeededActivity();
                } else {
                    Toast.makeText(this, R.string.error_some_permissions_denied, Toast.LENGTH_SHORT).show();
                    // The check runs again and requests only the permissions still missing.
                    checkRuntimePermissions();
                }
                break;
            default:
                // Other request codes go to the base handling.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void startNeededActivity() {
        String api_key = (String) DataSaver.getInstance(this).load("api_key");

        // Both conditions are needed for the map; a stored key with remember-me off still leads to
        // login.
        if (api_key != null && prefs.isRememberMeEnabled()) {
            startMapActivity();
        } else {
            startLoginActivity();
        }
    }


    private void startMapActivity() {
        Intent intent = new Intent(this, MapActivity.class);
        startActivity(intent);
        // finish removes the splash from the back stack, so going back from the next screen does
        // not return here.
        finish();
    }

    private void startLoginActivity() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * OK runs the given request; cancelling shows a toast and restarts the check, which may show
     * this dialog again.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener onAgreeClick) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, onAgreeClick)
                .setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> {
                    Toast.makeText(this, R.string.error_some_permissions_denied, Toast.LENGTH_SHORT).show();
                    checkRuntimePermissions();
                })
                .create()
                .show();
    }

    /**
     * Returns true when the permission is already held. Otherwise it adds it to the list and
     * returns whether the system says a rationale should be shown, so false marks a missing
     * permission with no rationale due.
     */
    private boolean addPermission(List<String> permissionsList, String permission) {
        if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsList.add(permission);

            return ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
        }
        return true;
    }

    private void checkRuntimePermissions() {
        List<String> shownMessages = new ArrayList<>();

        List<String> permissionsToRequest = new ArrayList<>();

        // A false result queues the location explanation; because of ||, coarse location is
        // neither checked nor added in a pass where fine location returns false.
        if (!addPermission(permissionsToRequest, Manifest.permission.ACCESS_FINE_LOCATION) || !addPermission(permissionsToRequest, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            shownMessages.add(getString(R.string.permission_gps_description));
        }

        // Both storage permissions are asked for, as the result handler requires both. As with
        // location, read storage waits for a later pass when write storage returns false.
        if (!addPermission(permissionsToRequest, Manifest.permission.WRITE_EXTERNAL_STORAGE) || !addPermission(permissionsToRequest, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            shownMessages.add(getString(R.string.permission_access_storage_description));
        }

        if (permissionsToRequest.size() > 0) {
            if (shownMessages.size() > 0) {
                // Joins the queued texts after the lead-in, e.g. with both queued the message is
                // the lead-in, the location text, a comma and the storage text.
                String message = getString(R.string.permissions_description_before_asking) + shownMessages.get(0);

                for (int i = 1; i < shownMessages.size(); i++) {
                    message += ", " + shownMessages.get(i);
                }

                showMessageOKCancel(message, (dialog, which) -> ActivityCompat.requestPermissions(this, permissionsToRequest.toArray(new String[permissionsToRequest.size()]),
                        REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS));
                // The request is left to the dialog's OK button.
                return;
            } else {
                // Every missing permission had a rationale due, so the request goes out without
                // the dialog.
                ActivityCompat.requestPermissions(this, permissionsToRequest.toArray(new String[permissionsToRequest.size()]),
                        REQUEST_CODE_ASK_MULTIPLE_PERMISSIONS);
            }
        } else {
            // Nothing is missing, so the user is sent on straight away.
            startNeededActivity();
        }
    }
}
