package android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.tasks

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import com.aldevio.android.models.Device
import android.aldevio.com.gpswoxclientv3.models.tasks.AddTaskItem
import android.aldevio.com.gpswoxclientv3.models.tasks.TaskData
import android.aldevio.com.gpswoxclientv3.models.tasks.TaskStatus
import android.aldevio.com.gpswoxclientv3.models.tasks.responses.GetTaskParameters

class TasksSharedViewModel(app: Application) : AndroidViewModel(app) {
  lateinit var addTaskItem: AddTaskItem
  private val allDevicesList = MutableLiveData<List<Device>>()
  private val selectedTask = MutableLiveData<TaskData>()
  private val allTaskList = MutableLiveData<MutableList<TaskData>>()
  private val errorMessage = MutableLiveData<String>()
  var getTaskParameters: GetTaskParameters = GetTaskParameters(search_phrase = "")
  var isLoading: Boolean = false
  private val repo = TasksRepository(this@TasksSharedViewModel, app)


  fun setSelectedTask(task: TaskData?) {
    this.selectedTask.value = task

  }

  fun setAllDevicesList(list: List<Device>) {
    this.allDevicesList.value = list
  }

  fun observerAllTaskList(): MutableLiveData<MutableList<TaskData>> {
    return allTaskList
  }

  fun observeSelectedTask(): MutableLiveData<TaskData> {
    return selectedTask
  }


  fun observeAllDevicesList(): MutableLiveData<List<Device>> {
    return allDevicesList
  }


  fun observeErrorMessage(): MutableLiveData<String> {
    return errorMessage
  }

  fun deleteSelectedTask() {
    if (selectedTask.value == null) {
      setGlobalError("No id found, try reselect")
    }
  }

  fun setGlobalError(message: String) {
    errorMessage.value = message
    // A failed call ends the loading too, so the next scroll to the end asks again.
    isLoading = false
  }


  fun setTaskStatuses(items: List<TaskStatus>) {
  }

  fun setTaskPriorities(items: List<TaskStatus>) {
  }

  fun saveTask() {
    val taskId = selectedTask.value?.id

    taskId?.apply {
      if (isNotEmpty()) {

      } else {
      }
    }

  }

  fun updateTaskListAfterCall(tempTaskData: TaskData) {
    // Works on a copy, as the adapter keeps the shown list and diffs the next one against it
    val taskList = allTaskList.value?.toMutableList()
    // Matches by id so the incoming task replaces its old copy rather than adding a duplicate.
    val tempToDelete = taskList?.firstOrNull { it.id == tempTaskData.id }
    tempToDelete?.let {
      taskList?.remove(it)
    }
    taskList?.add(tempTaskData)
    // Cleared first, as setAllTaskList appends to the current list; it re-sorts by updatedAt, so
    // the pickupTimeTo order does not survive.
    allTaskList.value = arrayListOf()
    setAllTaskList(taskList?.sortedByDescending { it.pickupTimeTo }!!)
  }

  fun setAllTaskList(data: List<TaskData>) {
    val newList = arrayListOf<TaskData>()
    // New data is appended to what is already shown, so each page adds to the list; callers that
    // need a fresh list clear it first.
    allTaskList.value?.let { newList.addAll(it) }
    newList.addAll(data)
    // Every append re-sorts the whole list by updatedAt, newest first.
    allTaskList.value = newList.sortedByDescending { it.updatedAt }.toMutableList()
    // Cleared here on a successful response with a body, and in setGlobalError on a failed one.
    isLoading = false
  }

  fun updateTaskListAfterDelete(task: TaskData) {
    // Works on a copy, as the adapter keeps the shown list and diffs the next one against it
    val taskList = allTaskList.value?.toMutableList()
    val tempToDelete = taskList?.firstOrNull { it.id == task.id }
    tempToDelete?.let {
      taskList?.remove(it)
    }
    // Same path as above: the list is cleared first, then set again by setAllTaskList and sorted by
    // updatedAt.
    allTaskList.value = arrayListOf()
    setAllTaskList(taskList?.sortedByDescending { it.pickupTimeTo }!!)
  }

  fun getAllTasks() {
    isLoading = true
    repo.fetchTasks(getTaskParameters)
  }

  fun updateAfterAdd(obj: TaskData) {
    val newList = arrayListOf<TaskData>()
    allTaskList.value?.let { newList.addAll(it) }
    newList.add(obj)
    // This path orders by title, unlike the updatedAt order used when pages are appended.
    allTaskList.value = newList.sortedByDescending { it.title }.toMutableList()
  }

  fun getFilteredTasks(title: String, invoiceNumber: String) {
    // The search takes one phrase: the invoice number, or the title when no invoice number is given.
    getTaskParameters = GetTaskParameters(search_phrase = invoiceNumber.ifEmpty { title })
    // Cleared before the request so the filtered results are not appended to the previous list.
    allTaskList.value = arrayListOf()
    repo.filterTask(getTaskParameters)
  }
}
