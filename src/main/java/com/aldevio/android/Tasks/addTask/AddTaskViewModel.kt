/*
 * Serves the add-task screen. It holds the task being filled in and exposes live data for devices,
 * priorities, the saved task and error messages. The screen's requests go through getDevicesList,
 * getTaskPriorities and saveTask to the repository, which is given this view model and reports
 * back through the set methods.
 */
package com.aldevio.android.Tasks.addTask

import android.aldevio.com.gpswoxclientv3.models.tasks.AddTaskItem
import android.aldevio.com.gpswoxclientv3.models.tasks.TaskData
import android.aldevio.com.gpswoxclientv3.models.tasks.TaskStatus
import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import com.aldevio.android.models.Device

/** A device of the devices call's groups, as the add-task screen lists them. */
typealias ApiDeviceModel = Device

/**
 * Holds the task being added and the lists the add-task screen picks from; the repository pushes
 * results and errors into its live data.
 */
class AddTaskViewModel(app: Application) : AndroidViewModel(app) {
    /**
     * Being a var, it can be replaced as a whole; saveTask sends whichever instance is current
     * when it is called.
     */
    var addTaskItem = AddTaskItem()
    private val devicesList = MutableLiveData<List<ApiDeviceModel>>()
    private val errorMessage = MutableLiveData<String>()
    private val taskStatuses = MutableLiveData<List<TaskStatus>>()
    private val taskPriorities = MutableLiveData<List<TaskStatus>>()
    private val saveObject = MutableLiveData<TaskData>()
    /**
     * Declared last, so every live data field above is already initialised when the repository
     * receives this view model.
     */
    private val repo = AddTaskRepository(app, this)

    /**
     * The mutable object itself is returned, so a holder can set values on it as well as observe
     * it.
     */
    fun observeDevicesList(): MutableLiveData<List<ApiDeviceModel>> {
        return devicesList
    }

    fun observeErrorMessage(): MutableLiveData<String> {
        return errorMessage
    }

    fun observeTaskPriorities(): MutableLiveData<List<TaskStatus>> {
        return taskPriorities
    }

    fun observeSaveObject(): MutableLiveData<TaskData> {
        return saveObject
    }

    fun getDevicesList() {
        repo.getDevicesList()
    }

    fun getTaskPriorities() {
        repo.getTaskPriorities()
    }

    fun saveTask() {
        repo.saveTask(addTaskItem)
    }

    fun setGlobalError(message: String) {
        errorMessage.value = message
    }

    fun setDevicesList(list: List<ApiDeviceModel>) {
        devicesList.value = list
    }

    fun setTaskStatuses(items: List<TaskStatus>) {
        taskStatuses.value = items
    }

    fun setTaskPriorities(items: List<TaskStatus>) {
        taskPriorities.value = items
    }

    fun setSaveObject(obj: TaskData) {
        saveObject.value = obj
    }
}
