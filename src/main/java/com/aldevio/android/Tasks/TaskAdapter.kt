/*
 * Shows tasks in a RecyclerView, one item_task row per task. A list given to the ListAdapter is
 * diffed off the main thread with DIFF_CALLBACK. onCreateViewHolder then inflates rows, and
 * onBindViewHolder copies the task at each position into its row through ViewHolder.bindData. Rows
 * are recycled, so bindData sets every text field on each bind, which leaves no text from an
 * earlier task.
 */
package com.aldevio.android.Tasks

import android.aldevio.com.gpswoxclientv3.models.tasks.TaskData
import android.support.v7.recyclerview.extensions.ListAdapter
import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.velmenex.R
import kotlinx.android.synthetic.main.item_task.view.*

class TaskAdapter : ListAdapter<TaskData, TaskAdapter.ViewHolder>(DIFF_CALLBACK) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because the RecyclerView adds the row itself; the parent is passed
        // only so the row's layout params resolve against it.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_task, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data : TaskData = getItem(position)
        holder.bindData(data)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bindData(taskData: TaskData) {
            itemView.findViewById<TextView>(R.id.tvTitleSelf).text = taskData.title
            itemView.findViewById<TextView>(R.id.tvInvoiceNumberSelf).text = taskData.invoiceNumber
            itemView.textView_device_identifier_status.text = taskData.comment

            itemView.textView_details_pick_up_time_content_from_text.text = taskData.pickupTimeFrom
            itemView.textView_details_pick_up_time_to_content_to_text.text = taskData.pickupTimeTo

            itemView.textView_details_delivery_time_content_from_text.text = taskData.deliveryTimeFrom
            itemView.textView_details_delivery_time_content_to_text.text = taskData.deliveryTimeTo

            itemView.textView_details_pick_up_location_content_text.text = taskData.pickupAddress
            itemView.textView_details_delivery_location_content_text.text = taskData.deliveryAddress
        }
    }

    companion object {
        val DIFF_CALLBACK : DiffUtil.ItemCallback<TaskData> = object : DiffUtil.ItemCallback<TaskData>() {
            // Identity is the title alone, so two tasks sharing a title are treated as one row
            // being updated rather than as separate rows.
            override fun areItemsTheSame(oldItem: TaskData, newItem: TaskData): Boolean {
                return oldItem.title == newItem.title
            }

            override fun areContentsTheSame(oldItem: TaskData, newItem: TaskData): Boolean {
                // Contents compare every field, so a task whose times, addresses or comment
                // change under the same title is rebound.
                return oldItem == newItem
            }
        }
    }
}
