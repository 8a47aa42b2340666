/*
 * Pairs a status code with items, a list of TaskStatus entries that stays empty when the JSON
 * omits it.
 */
package android.aldevio.com.gpswoxclientv3.models.tasks.responses

import android.aldevio.com.gpswoxclientv3.models.tasks.TaskStatus
import com.google.gson.annotations.SerializedName

data class GetTaskStatusesResponse(
    @SerializedName("status")
    val status: Int = 0,
    @SerializedName("items")
    val items: List<TaskStatus> = emptyList()
)
