package com.aldevio.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.aldevio.android.api.responses.GetDevicesItem;
import com.aldevio.android.api.responses.GetDevicesLatestResponse;
import com.aldevio.android.api.responses.GetGeofencesResult;
import com.aldevio.android.api.responses.LoginResult;
import com.aldevio.android.api.responses.RefreshFCMTokenResult;
import com.aldevio.android.api.responses.GetUserDataResult;
import com.aldevio.android.models.POI;
import com.aldevio.android.models.Report;
import com.velmenex.R;

import java.util.ArrayList;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

// Retrofit access to the tracking server whose address is the string resource server_url
public class API {
    private static ApiInterface sApi;

    public static ApiInterface get(Context context) {
        if (sApi == null) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            sApi = new Retrofit.Builder()
                    .baseUrl(context.getApplicationContext().getString(R.string.server_url))
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(mainHandler::post)
                    .build()
                    .create(ApiInterface.class);
        }
        return sApi;
    }

    public static ApiInterface getAlertsApi(Context context) {
        return get(context);
    }

    public interface ApiInterface {
        // core
        @FormUrlEncoded
        @POST("api/login")
        Call<LoginResult> login(@Field("email") String email, @Field("password") String password);

        // map
        @FormUrlEncoded
        @POST("api/refresh_fcm_token")
        Call<RefreshFCMTokenResult> refreshFCMToken(@Field("user_api_hash") String apiKey, @Field("lang") String lang, @Field("token") String fcmToken);

        @GET("api/get_geofences")
        Call<GetGeofencesResult> getGeofences(@Query("user_api_hash") String apiKey, @Query("lang") String lang);

        @GET("api/get_devices")
        Call<ArrayList<GetDevicesItem>> getDevices(@Query("user_api_hash") String apiKey, @Query("lang") String lang);

        @GET("api/get_devices_latest")
        Call<GetDevicesLatestResponse> getDevicesLatest(@Query("user_api_hash") String apiKey, @Query("lang") String lang, @Query("time") long time);

        @GET("api/get_geo_address")
        Call<ResponseBody> getGeoAddress(@Query("lat") String lat, @Query("lng") String lng);

        // history

        // alerts

        // commands

        // tools
        @GET("api/get_reports")
        Call<ArrayList<Report>> getReports(@Query("user_api_hash") String apiKey, @Query("lang") String lang);

        @GET("api/get_pois")
        Call<ArrayList<POI>> getPOIs(@Query("user_api_hash") String apiKey, @Query("lang") String lang);

        @FormUrlEncoded
        @POST("api/add_device")
        Call<Void> addDevice(@Field("user_api_hash") String apiKey, @Field("lang") String lang,
                             @Field("name") String name, @Field("imei") String imei);

        @GET("api/get_user_data")
        Call<GetUserDataResult> getUserData(@Query("user_api_hash") String apiKey, @Query("lang") String lang);

        // tasks
    }
}
