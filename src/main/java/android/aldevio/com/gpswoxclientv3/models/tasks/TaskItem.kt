package android.aldevio.com.gpswoxclientv3.models.tasks

import com.google.gson.annotations.SerializedName

/**
 * One page of tasks: its number, the number of the last page and the page's tasks.
 */
data class TaskItem(
    @SerializedName("current_page")
    val currentPage: Int = 0,
    @SerializedName("last_page")
    val lastPage: Int = 0,
    @SerializedName("data")
    val data: List<TaskData> = emptyList()
)
