package android.aldevio.com.gpswoxclientv3.models.tasks.responses

/**
 * Only search_phrase lacks a default, so every caller must pass it explicitly.
 */
data class GetTaskParameters(
    var search_device_id: Int = 0,
    var search_task_status: Int = 0,
    var search_time_from: String = "",
    var search_time_to: String = "",
    val search_phrase: String
)
