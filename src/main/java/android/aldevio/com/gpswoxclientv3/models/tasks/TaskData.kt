package android.aldevio.com.gpswoxclientv3.models.tasks

import com.google.gson.annotations.SerializedName

/**
 * One task as the server sends it; every field has a default, so a missing JSON field is null
 * (the id empty).
 */
data class TaskData(
    @SerializedName("id")
    val id: String = "",
    @SerializedName("title")
    val title: String? = null,
    @SerializedName("invoice_number")
    val invoiceNumber: String? = null,
    @SerializedName("comment")
    val comment: String? = null,
    @SerializedName("pickup_address")
    val pickupAddress: String? = null,
    @SerializedName("pickup_time_from")
    val pickupTimeFrom: String? = null,
    @SerializedName("pickup_time_to")
    val pickupTimeTo: String? = null,
    @SerializedName("delivery_address")
    val deliveryAddress: String? = null,
    @SerializedName("delivery_time_from")
    val deliveryTimeFrom: String? = null,
    @SerializedName("delivery_time_to")
    val deliveryTimeTo: String? = null,
    @SerializedName("updated_at")
    val updatedAt: String? = null
)
