package android.aldevio.com.gpswoxclientv3.models.tasks.responses

import android.aldevio.com.gpswoxclientv3.models.tasks.AddTaskItem

/**
 * The task list's search as API parameters, each under its own name; unset ones (empty or 0) are
 * left out.
 */
fun wrap(parameters: GetTaskParameters): Map<String, String> = with(parameters) {
    mapOf(
        "search_device_id" to search_device_id.toString(),
        "search_task_status" to search_task_status.toString(),
        "search_time_from" to search_time_from,
        "search_time_to" to search_time_to,
        "search_phrase" to search_phrase
    ).filterValues { it.isNotEmpty() && it != "0" }
}

/**
 * The new task as API fields, each under its own name; empty ones are left out.
 */
fun wrap(item: AddTaskItem): Map<String, String> = with(item) {
    mapOf(
        "device_id" to device_id,
        "priority" to priority,
        "title" to title,
        "invoice_number" to invoice_number,
        "comment" to comment,
        "pickup_address" to pickup_address,
        "pickup_address_lat" to pickup_address_lat,
        "pickup_address_lng" to pickup_address_lng,
        "pickup_time_from" to pickup_time_from,
        "pickup_time_to" to pickup_time_to,
        "delivery_address" to delivery_address,
        "delivery_address_lat" to delivery_address_lat,
        "delivery_address_lng" to delivery_address_lng,
        "delivery_time_from" to delivery_time_from,
        "delivery_time_to" to delivery_time_to
    ).filterValues { it.isNotEmpty() }
}
