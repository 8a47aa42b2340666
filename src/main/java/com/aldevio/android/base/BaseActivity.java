/*
 * Each screen extending this has its base context wrapped by LanguageHelper.changeLang before
 * anything else runs, so its resources load in the user's language. One ProgressDialog is made on
 * the first showLoading, cannot be cancelled by the user, and is reused after that. hideLoading
 * before any showLoading does nothing.
 */
package com.aldevio.android.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.aldevio.android.utils.LanguageHelper;

// Common base of the app's screens: the user's language, a snackbar message and a loading dialog
public class BaseActivity extends AppCompatActivity {
    private ProgressDialog mLoading;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LanguageHelper.changeLang(base));
    }

    public void showSnackbar(String message, View view) {
        Snackbar.make(view, message, Snackbar.LENGTH_LONG).show();
    }

    public void showLoading() {
        if (mLoading == null) {
            mLoading = new ProgressDialog(this);
            mLoading.setCancelable(false);
        }
        mLoading.show();
    }

    public void hideLoading() {
        if (mLoading != null) {
            mLoading.dismiss();
        }
    }
}
