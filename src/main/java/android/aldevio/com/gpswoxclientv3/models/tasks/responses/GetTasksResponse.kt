/*
 * Holds a status code and one TaskItem object that Gson reads from the JSON key items.
 */
package android.aldevio.com.gpswoxclientv3.models.tasks.responses

import android.aldevio.com.gpswoxclientv3.models.tasks.TaskItem
import com.google.gson.annotations.SerializedName

data class GetTasksResponse(
    @SerializedName("status")
    val status: Int = 0,
    @SerializedName("items")
    val items: TaskItem = TaskItem()
)
