/*
 * Fetches what the add-task screen needs (devices, statuses and priorities) and submits new tasks.
 * Each action is an asynchronous Retrofit call carrying the stored api_key and the current
 * language. Results go straight into the AddTaskViewModel through its setters, and every failure
 * ends in setGlobalError, so the view model is the only way results reach the UI. The four calls
 * are independent, may be issued in any order, and each reports back once through its callback.
 */
package com.aldevio.android.Tasks.addTask

import android.app.Application
import android.aldevio.com.gpswoxclientv3.models.tasks.AddTaskItem
import android.aldevio.com.gpswoxclientv3.models.tasks.TaskData
import android.aldevio.com.gpswoxclientv3.models.tasks.responses.GetTaskPrioritiesResponse
import android.aldevio.com.gpswoxclientv3.models.tasks.responses.GetTaskStatusesResponse
import android.aldevio.com.gpswoxclientv3.models.tasks.responses.wrap
import com.velmenex.R
import com.aldevio.android.api.API
import com.aldevio.android.api.responses.GetDevicesItem
import com.aldevio.android.utils.DataSaver
import com.aldevio.android.utils.LanguageHelper
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Results are delivered by calling into viewModel rather than returned, so every method here
 * returns Unit and completes later.
 */
class AddTaskRepository(val app: Application, val viewModel: AddTaskViewModel) {

    fun getDevicesList() {
        API.get(app).getDevices(
            DataSaver.getInstance(app).load("api_key") as String,
            LanguageHelper.getLanguage(app)
        ).enqueue(object : Callback<ArrayList<GetDevicesItem>> {
            override fun onFailure(call: Call<ArrayList<GetDevicesItem>>, t: Throwable) {
                // Network or conversion failures land here; the throwable's message is used, with
                // the generic error text when that message is null.
                viewModel.setGlobalError(t.localizedMessage ?: app.getString(R.string.errorHappened))
            }

            override fun onResponse(call: Call<ArrayList<GetDevicesItem>>, response: Response<ArrayList<GetDevicesItem>>) {
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body != null) {

                        val devices = ArrayList<ApiDeviceModel>()
                        // Devices arrive grouped, and each group's items are joined in order; for
                        // example, groups of 2 and 3 devices give one list of 5. An empty group
                        // list gives an empty device list, not an error.
                        val deviceLists = body.map {it.items}
                        for(groupDevices in deviceLists){devices.addAll(groupDevices)}


                        viewModel.setDevicesList(devices)
                    } else {
                        // A 2xx reply without a body reports the HTTP status message instead of
                        // the generic text.
                        viewModel.setGlobalError(response.message())
                    }
                } else {
                    // Any non-2xx status gets the generic error text, and the error body is not
                    // read.
                    viewModel.setGlobalError(app.getString(R.string.errorHappened))
                }
            }
        })
    }

    fun getStatuses()
    {
        API.get(app).getTasksStatuses(
            DataSaver.getInstance(app).load("api_key") as String,
            LanguageHelper.getLanguage(app)
        ).enqueue(object : Callback<GetTaskStatusesResponse> {
            override fun onFailure(call: Call<GetTaskStatusesResponse>, t: Throwable) {
                viewModel.setGlobalError(t.localizedMessage ?: app.getString(R.string.errorHappened))
            }

            override fun onResponse(call: Call<GetTaskStatusesResponse>, response: Response<GetTaskStatusesResponse>) {
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body != null) {
                        // The response wrapper is unpacked and only its items are passed on.
                        viewModel.setTaskStatuses(body.items)
                    } else {
                        viewModel.setGlobalError(response.message())
                    }
                } else {
                    viewModel.setGlobalError(app.getString(R.string.errorHappened))
                }
            }
        })
    }

    fun getTaskPriorities() {
        API.get(app).getTaskPriorities(
            DataSaver.getInstance(app).load("api_key") as String,
            LanguageHelper.getLanguage(app)
        ).enqueue(object : Callback<GetTaskPrioritiesResponse> {
            override fun onFailure(call: Call<GetTaskPrioritiesResponse>, t: Throwable) {
                viewModel.setGlobalError(t.localizedMessage ?: app.getString(R.string.errorHappened))
            }

            override fun onResponse(call: Call<GetTaskPrioritiesResponse>, response: Response<GetTaskPrioritiesResponse>) {
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body != null) {
                        // Handled the same way as statuses: items are unwrapped on success, and a
                        // non-2xx status gets the generic text.
                        viewModel.setTaskPriorities(body.items)
                    } else {
                        viewModel.setGlobalError(response.message())
                    }
                } else {
                    viewModel.setGlobalError(app.getString(R.string.errorHappened))
                }
            }
        })
    }
    fun saveTask(addTaskItem: AddTaskItem) {
        API.get(app).addTask(
            DataSaver.getInstance(app).load("api_key") as String,
            LanguageHelper.getLanguage(app), wrap(addTaskItem)
        ).enqueue(object : Callback<TaskData> {
            override fun onFailure(call: Call<TaskData>, t: Throwable) {
                viewModel.setGlobalError(t.localizedMessage ?: app.getString(R.string.errorHappened))
            }

            override fun onResponse(call: Call<TaskData>, response: Response<TaskData>) {
                if (response.isSuccessful) {
                    val body = response.body()
                    if (body != null) {
                        // The server's TaskData for the saved task goes to the view model; this is
                        // the method's only success signal.
                        viewModel.setSaveObject(body)
                    } else {
                        viewModel.setGlobalError(response.message())
                    }
                } else {
                    viewModel.setGlobalError(app.getString(R.string.errorHappened))
                }
            }
        })
    }
}
