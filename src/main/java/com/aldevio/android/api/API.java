/*
 * Builds one Retrofit proxy of ApiInterface on first use and hands that same proxy to every later
 * caller. Gson turns answers into the response classes, and callbacks run on the main thread
 * because the callback executor posts them to a main-looper Handler. Almost every call carries the
 * account key from login as user_api_hash plus a lang code, in the query for GET and as form
 * fields for POST. Several overloads share one endpoint and differ only in the fields they add.
 */
package com.aldevio.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.aldevio.android.api.responses.GetDevicesItem;
import com.aldevio.android.api.responses.GetDevicesLatestResponse;
import com.aldevio.android.api.responses.GetGeofencesResult;
import com.aldevio.android.api.responses.GetHistoryResult;
import com.aldevio.android.api.responses.LoginResult;
import com.aldevio.android.api.responses.RefreshFCMTokenResult;
import com.aldevio.android.api.responses.GetUserDataResult;
import com.aldevio.android.api.responses.GetUserGprsTemplatesResult;
import com.aldevio.android.api.responses.GetUserSmsTemplatesResult;
import com.aldevio.android.api.responses.SendCommandData;
import com.aldevio.android.models.DeviceCommand;
import com.aldevio.android.models.Event;
import com.aldevio.android.models.POI;
import com.aldevio.android.models.Report;
import com.aldevio.android.models.Alert;
import com.aldevio.android.tools.alert_data.model.add_alert.AddAlertDataResult;
import com.aldevio.android.tools.alert_data.model.edit_alert.EditAlertDataResult;
import com.aldevio.android.tools.alert_data.types.model.GetCustomEventsByDeviceResult;
import com.velmenex.R;

import java.util.ArrayList;
import java.util.Map;

import android.aldevio.com.gpswoxclientv3.models.tasks.TaskData;
import android.aldevio.com.gpswoxclientv3.models.tasks.responses.GetTaskPrioritiesResponse;
import android.aldevio.com.gpswoxclientv3.models.tasks.responses.GetTaskStatusesResponse;
import android.aldevio.com.gpswoxclientv3.models.tasks.responses.GetTasksResponse;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.FieldMap;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

// Retrofit access to the tracking server whose address is the string resource server_url
public class API {
    /**
     * Built lazily and kept for the life of the process, so server_url is read only once.
     */
    private static ApiInterface sApi;

    public static ApiInterface get(Context context) {
        if (sApi == null) {
            // Posting callbacks through this Handler lets onResponse and onFailure touch views
            // directly.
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

    /**
     * The same instance as get; alerts use the same server.
     */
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

        /**
         * The geofence list arrives nested under items.geofences.
         */
        @GET("api/get_geofences")
        Call<GetGeofencesResult> getGeofences(@Query("user_api_hash") String apiKey, @Query("lang") String lang);

        /**
         * The answer is the device groups, each with a title and its devices.
         */
        @GET("api/get_devices")
        Call<ArrayList<GetDevicesItem>> getDevices(@Query("user_api_hash") String apiKey, @Query("lang") String lang);

        /**
         * time is sent as its decimal digits, and the answer carries the time to send on the next
         * call.
         */
        @GET("api/get_devices_latest")
        Call<GetDevicesLatestResponse> getDevicesLatest(@Query("user_api_hash") String apiKey, @Query("lang") String lang, @Query("time") long time);

        /**
         * Sends no account key; the body is returned unparsed for the caller to read as text.
         */
        @GET("api/get_geo_address")
        Call<ResponseBody> getGeoAddress(@Query("lat") String lat, @Query("lng") String lng);

        // events newest first; each filter is left out when null: one device, a time range "yyyy-MM-dd HH:mm:ss"
        @GET("api/get_events")
        Call<ArrayList<Event>> getEvents(@Query("user_api_hash") String apiKey, @Query("lang") String lang, @Query("device_id") Integer deviceId, @Query("date_from") String dateFrom, @Query("date_to") String dateTo);

        // history
        // one device's history between two times (yyyy-MM-dd, HH:mm): its points with sensor values
        @GET("api/get_history")
        Call<GetHistoryResult> getHistory(@Query("user_api_hash") String apiKey, @Query("lang") String lang,
                                          @Query("device_id") int deviceId, @Query("from_date") String fromDate,
                                          @Query("from_time") String fromTime, @Query("to_date") String toDate,
                                          @Query("to_time") String toTime, @Query("flag") boolean flag);

        // alerts
        @FormUrlEncoded
        @POST("api/clear_events")
        Call<Void> clearEvents(@Field("user_api_hash") String apiKey, @Field("lang") String lang);

        /**
         * All of the account's alerts.
         */
        @GET("api/get_alerts")
        Call<ArrayList<Alert>> getAlerts(@Query("user_api_hash") String apiKey, @Query("lang") String lang);

        /**
         * The choices needed to fill a new alert form.
         */
        @GET("api/add_alert_data")
        Call<AddAlertDataResult> getAddAlertData(@Query("user_api_hash") String apiKey, @Query("lang") String lang);

        /**
         * The same form data, filled for the alert with this id.
         */
        @GET("api/edit_alert_data")
        Call<EditAlertDataResult> getEditAlertData(@Query("user_api_hash") String apiKey, @Query("lang") String lang,
                                                   @Query("alert_id") int alertId);

        // alert holds name, type, attribute, attribute_value, zone, schedule, notifications[..], command[..]
        @FormUrlEncoded
        @POST("api/add_alert")
        Call<Void> addAlert(@Field("user_api_hash") String apiKey, @Field("lang") String lang,
                            @FieldMap Map<String, String> alert, @Field("devices[]") ArrayList<Integer> deviceIds,
                            @Field("attribute_values[]") ArrayList<String> attributeValues,
                            @Field("zones[]") ArrayList<Integer> zoneIds, @Field("schedules[]") ArrayList<Integer> schedules);

        /**
         * The same fields as add_alert plus alert_id; each list goes out as repeated [] fields.
         */
        @FormUrlEncoded
        @POST("api/edit_alert")
        Call<Void> editAlert(@Field("user_api_hash") String apiKey, @Field("lang") String lang,
                             @Field("alert_id") int alertId, @FieldMap Map<String, String> alert,
                             @Field("devices[]") ArrayList<Integer> deviceIds,
                             @Field("attribute_values[]") ArrayList<String> attributeValues,
                             @Field("zones[]") ArrayList<Integer> zoneIds, @Field("schedules[]") ArrayList<Integer> schedules);

        /**
         * The list is sent as a repeated devices[] query parameter, one per device id.
         */
        @GET("api/get_custom_events_by_device")
        Call<GetCustomEventsByDeviceResult> getCustomEventsByDevice(@Query("user_api_hash") String apiKey, @Query("lang") String lang,
                                                                    @Query("devices[]") ArrayList<Integer> deviceIds);

        /**
         * The names of the device protocols the server knows, used when adding a custom event.
         */
        @GET("api/get_protocols")
        Call<ArrayList<String>> getProtocols(@Query("user_api_hash") String apiKey, @Query("lang") String lang);

        // conditions as parallel lists: parameter name, comparison, value
        @FormUrlEncoded
        @POST("api/add_custom_event")
        Call<Void> addCustomEvent(@Field("user_api_hash") String apiKey, @Field("lang") String lang,
                                  @Field("protocol") String protocol, @Field("message") String message,
                                  @Field("show_always") int showAlways, @Field("tags[]") ArrayList<String> tags,
                                  @Field("types[]") ArrayList<String> types, @Field("tag_values[]") ArrayList<String> tagValues);


        // commands
        @GET("api/get_send_command_data")
        Call<SendCommandData> getSendCommandData(@Query("user_api_hash") String apiKey, @Query("lang") String lang);

        /**
         * The commands this one device supports.
         */
        @GET("api/get_device_commands")
        Call<ArrayList<DeviceCommand>> getDeviceCommands(@Query("user_api_hash") String apiKey, @Query("lang") String lang, @Query("device_id") int deviceId);

        /**
         * The templates sit three levels deep, at items.user_gprs_templates.data.
         */
        @GET("api/get_user_gprs_templates")
        Call<GetUserGprsTemplatesResult> getUserGprsTemplates(@Query("user_api_hash") String apiKey, @Query("lang") String lang);

        /**
         * As above, at items.user_sms_templates.data.
         */
        @GET("api/get_user_sms_templates")
        Call<GetUserSmsTemplatesResult> getUserSmsTemplates(@Query("user_api_hash") String apiKey, @Query("lang") String lang);

        // every GPRS send goes to send_gprs_command: the device, the command type and its parameters
        @FormUrlEncoded
        @POST("api/send_gprs_command")
        Call<Void> sendGprsCommand(@Field("user_api_hash") String apiKey, @Field("lang") String lang,
                                   @Field("device_id") int deviceId, @Field("type") String type);

        // parameters named by the command's attributes (name[0], phone[0], ...)
        @FormUrlEncoded
        @POST("api/send_gprs_command")
        Call<Void> sendGprsCommand(@Field("user_api_hash") String apiKey, @Field("lang") String lang,
                                   @Field("device_id") int deviceId, @Field("type") String type,
                                   @FieldMap Map<String, String> parameters);

        /**
         * Adds a slot index and a phone number.
         */
        @FormUrlEncoded
        @POST("api/send_gprs_command")
        Call<Void> sendGprsCommand(@Field("user_api_hash") String apiKey, @Field("lang") String lang,
                                   @Field("device_id") int deviceId, @Field("type") String type,
                                   @Field("index") int index, @Field("phone") String phone);

        /**
         * Adds a time unit and a frequency.
         */
        @FormUrlEncoded
        @POST("api/send_gprs_command")
        Call<Void> sendGprsCommand(@Field("user_api_hash") String apiKey, @Field("lang") String lang,
                                   @Field("device_id") int deviceId, @Field("type") String type,
                                   @Field("unit") String unit, @Field("frequency") int frequency);

        /**
         * Form fields are sent as text, so this and the int overload below produce the same body
         * for "5" and 5; the compiler picks one by the argument's type.
         */
        @FormUrlEncoded
        @POST("api/send_gprs_command")
        Call<Void> sendGprsCommand(@Field("user_api_hash") String apiKey, @Field("lang") String lang,
                                   @Field("device_id") int deviceId, @Field("type") String type,
                                   @Field("value") String value);

        /**
         * An int value, sent as its digits.
         */
        @FormUrlEncoded
        @POST("api/send_gprs_command")
        Call<Void> sendGprsCommand(@Field("user_api_hash") String apiKey, @Field("lang") String lang,
                                   @Field("device_id") int deviceId, @Field("type") String type,
                                   @Field("value") int value);

        /**
         * Its own name because a fifth String parameter would clash with the value overload's
         * signature.
         */
        @FormUrlEncoded
        @POST("api/send_gprs_command")
        Call<Void> sendGprsCommandData(@Field("user_api_hash") String apiKey, @Field("lang") String lang,
                                       @Field("device_id") int deviceId, @Field("type") String type,
                                       @Field("data") String data);

        /**
         * Its own name because a fifth int parameter would clash with the int value overload.
         */
        @FormUrlEncoded
        @POST("api/send_gprs_command")
        Call<Void> sendGprsCommandRequestPhoto(@Field("user_api_hash") String apiKey, @Field("lang") String lang,
                                               @Field("device_id") int deviceId, @Field("type") String type,
                                               @Field("camera") int camera);

        /**
         * Its own name for the same clash with the String value overload.
         */
        @FormUrlEncoded
        @POST("api/send_gprs_command")
        Call<Void> sendGprsCommandGMT(@Field("user_api_hash") String apiKey, @Field("lang") String lang,
                                      @Field("device_id") int deviceId, @Field("type") String type,
                                      @Field("timezone") String timezone);

        // one SMS to each of the devices
        @FormUrlEncoded
        @POST("api/send_sms_command")
        Call<Void> sendSmsCommand(@Field("user_api_hash") String apiKey, @Field("lang") String lang,
                                  @Field("frequency") int frequency, @Field("unit") String unit,
                                  @Field("message") String message, @Field("devices[]") Integer[] devices);

        // tools
        @GET("api/get_reports")
        Call<ArrayList<Report>> getReports(@Query("user_api_hash") String apiKey, @Query("lang") String lang);

        /**
         * The account's points of interest.
         */
        @GET("api/get_pois")
        Call<ArrayList<POI>> getPOIs(@Query("user_api_hash") String apiKey, @Query("lang") String lang);

        /**
         * Registers a device by name and IMEI; the answer body is not read.
         */
        @FormUrlEncoded
        @POST("api/add_device")
        Call<Void> addDevice(@Field("user_api_hash") String apiKey, @Field("lang") String lang,
                             @Field("name") String name, @Field("imei") String imei);

        /**
         * The signed-in account's email, plan, expiry and device count.
         */
        @GET("api/get_user_data")
        Call<GetUserDataResult> getUserData(@Query("user_api_hash") String apiKey, @Query("lang") String lang);

        // tasks
        // one page of tasks; params holds the search (search_phrase, ...), only the ones set
        @GET("api/get_tasks")
        Call<GetTasksResponse> getTasks(@Query("user_api_hash") String apiKey, @Query("lang") String lang,
                                        @Query("page") int page, @QueryMap Map<String, String> params);

        /**
         * The statuses a task can have.
         */
        @GET("api/get_task_statuses")
        Call<GetTaskStatusesResponse> getTasksStatuses(@Query("user_api_hash") String apiKey, @Query("lang") String lang);

        /**
         * The priorities a task can have.
         */
        @GET("api/get_task_priorities")
        Call<GetTaskPrioritiesResponse> getTaskPriorities(@Query("user_api_hash") String apiKey, @Query("lang") String lang);

        /**
         * The task's fields go out as one form field per map entry; the answer is the created
         * task.
         */
        @FormUrlEncoded
        @POST("api/add_task")
        Call<TaskData> addTask(@Field("user_api_hash") String apiKey, @Field("lang") String lang,
                               @FieldMap Map<String, String> task);
    }
}
