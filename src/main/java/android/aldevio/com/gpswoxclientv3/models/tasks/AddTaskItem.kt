package android.aldevio.com.gpswoxclientv3.models.tasks

/**
 * The new task as the add-task screen fills it in; every field starts empty and is sent through
 * wrap() under its own name.
 */
data class AddTaskItem(
    var device_id: String = "",
    var priority: String = "",
    var title: String = "",
    var invoice_number: String = "",
    var comment: String = "",
    var pickup_address: String = "",
    var pickup_address_lat: String = "",
    var pickup_address_lng: String = "",
    var pickup_time_from: String = "",
    var pickup_time_to: String = "",
    var delivery_address: String = "",
    var delivery_address_lat: String = "",
    var delivery_address_lng: String = "",
    var delivery_time_from: String = "",
    var delivery_time_to: String = ""
)
