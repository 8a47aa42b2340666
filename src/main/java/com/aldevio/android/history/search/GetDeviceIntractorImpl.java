/*
 * Fetches the device groups with the stored API key and the current language, and passes the
 * outcome to an OnFinishedListener. It calls onFinished with the parsed list, which is null when
 * the server answers with an error status, or onFailure with the transport error.
 */
package com.aldevio.android.history.search;

import android.content.Context;

import com.aldevio.android.api.API;
import com.aldevio.android.api.responses.GetDevicesItem;
import com.aldevio.android.utils.DataSaver;
import com.aldevio.android.utils.LanguageHelper;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Loads the account's device groups for the search screen; an answer without a body (an error
 * status) is passed on as null.
 */
public class GetDeviceIntractorImpl implements HistorySearchContract.GetDeviceIntractor {

    private Context mContext;

    public GetDeviceIntractorImpl(Context context) {
        mContext = context;
    }

    @Override
    public void getDeviceArrayList(final OnFinishedListener onGetDeviceList) {
        API.get(mContext).getDevices((String) DataSaver.getInstance(mContext).load("api_key"),
                LanguageHelper.getLanguage(mContext)).enqueue(new Callback<ArrayList<GetDevicesItem>>() {
            @Override
            public void onResponse(Call<ArrayList<GetDevicesItem>> call, Response<ArrayList<GetDevicesItem>> response) {
                onGetDeviceList.onFinished(response.body());
            }

            @Override
            public void onFailure(Call<ArrayList<GetDevicesItem>> call, Throwable t) {
                onGetDeviceList.onFailure(t);
            }
        });
    }
}
