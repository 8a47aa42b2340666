/*
 * Holds a status code and the single TaskItem that Gson reads from the JSON key item.
 */
package android.aldevio.com.gpswoxclientv3.models.tasks.responses

import android.aldevio.com.gpswoxclientv3.models.tasks.TaskItem
import com.google.gson.annotations.SerializedName

data class GetTaskByIdResponse(
    @SerializedName("status")
    val status: Int = 0,
    @SerializedName("item")
    val items: TaskItem = TaskItem()
)
