/*
 * Wraps a status code and items, with each priority parsed as a TaskStatus id-title pair; items
 * stays empty if absent.
 */
package android.aldevio.com.gpswoxclientv3.models.tasks.responses

import android.aldevio.com.gpswoxclientv3.models.tasks.TaskStatus
import com.google.gson.annotations.SerializedName

data class GetTaskPrioritiesResponse(
    @SerializedName("status")
    val status: Int = 0,
    @SerializedName("items")
    val items: List<TaskStatus> = emptyList()
)
