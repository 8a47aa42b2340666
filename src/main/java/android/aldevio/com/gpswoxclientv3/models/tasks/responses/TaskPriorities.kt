/*
 * Gson-mapped priority id and title; missing keys keep 0 and an empty string.
 */
package android.aldevio.com.gpswoxclientv3.models.tasks.responses

import com.google.gson.annotations.SerializedName

data class TaskPriorities(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("title")
    val title: String = "",
)
