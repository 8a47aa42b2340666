/*
 * Collects the fields of a new task on one screen and returns the saved result to the activity
 * that started it. Text watchers, selector dialogs, chained date and time pickers, and place
 * picker results all write straight into viewModel.addTaskItem, and the views are not read again
 * at save time. onCreate wires navigation, listeners and observers before asking the view model to
 * load devices and priorities. Save hides its button and calls saveTask. The view model then emits
 * either an error message, which shows the button again with a toast, or a save object, which is
 * sent back as JSON before the activity finishes.
 */
package com.aldevio.android.Tasks.addTask

import android.app.Activity
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import com.aldevio.android.Tasks.PlacePickerActivity
import com.aldevio.android.Tasks.PlacePickerData
import com.velmenex.R
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_add_task_activitty.*
import org.jetbrains.anko.selector
import org.jetbrains.anko.toast
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class AddTaskActivity : AppCompatActivity() {

    companion object {
        /**
         * Request codes passed to the place picker; onActivityResult uses them to decide whether
         * the pickup or the delivery address is filled.
         */
        const val REQUEST_PICKUP_ADDRESS = 91
        const val REQUEST_DELIVERY_ADDRESS = 92
        /**
         * Type codes passed to showDateTimePicker and matched again in setDate; only the fact that
         * they are distinct matters.
         */
        const val PICKUP_FROM_TIME = -44
        const val PICKUP_TO_TIME = -2
        const val DELIVER_FROM_TIME = 1
        const val DELIVER_TO_TIME = 2
        /**
         * Extra key under which the Gson JSON of the saved object is returned to the caller.
         */
        const val DATA_OBJECT ="data_object_save"
    }

    private val dateFormatDate = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    /**
     * Every picked moment is stored in this format, year-month-day followed by 24-hour hours and
     * minutes, both on screen and in addTaskItem.
     */
    private val dateFormatFull = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
    private val dateFormatTime = SimpleDateFormat("HH:mm", Locale.getDefault())
    /**
     * Created lazily on first access in setObservers, and scoped to this activity through
     * ViewModelProviders.
     */
    val viewModel: AddTaskViewModel by lazy {
        ViewModelProviders.of(this).get(AddTaskViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_task_activitty)
        setNavigation()
        setListeners()
        setObservers()
        getDataForEditing()
    }

    private fun setObservers() {
        viewModel.observeDevicesList().observe(this, Observer { list ->
            val arrayList = list?.map {device->
                device.name
            }
            // Each emission replaces the click listener, so the dialog always offers the latest
            // list, and the names are mapped once per emission.
            cvBtnDevices.setOnClickListener {
                arrayList?.let { names ->
                    selector("Devices", names) { dialogInterface: DialogInterface, i: Int ->
                        // names were built from list, so the index matches the device
                        val device = list!![i]
                        tvSelectedDeviceValue.text = device.name
                        // The task stores the device id from device_data as a string, not the
                        // displayed name.
                        viewModel.addTaskItem.device_id = device.device_data.id.toString()
                    }
                }
            }
        })
        // Shows fabSave again after it was hidden on save, so the user can retry after reading the
        // toast.
        viewModel.observeErrorMessage().observe(this, Observer {
            fabSave.show()
            toast(it.toString())
        })
        viewModel.observeTaskPriorities().observe(this, Observer { list ->
            cvBtnTaskPriority.setOnClickListener {
                // Unlike devices, the titles are mapped on every click from the list captured at
                // emission time.
                val arrayList = list?.map { priority ->
                    priority.title
                }
                arrayList?.let { titles ->
                    selector("Priorities", titles) { dialogInterface: DialogInterface, i: Int ->
                        // titles were built from list, so the index matches the priority
                        val taskPriority = list!![i]
                        tvSelectedTaskPriorityValue.text = taskPriority.title
                        viewModel.addTaskItem.priority = taskPriority.id.toString()
                    }
                }
            }
        })
        // Puts the JSON into the activity's own launching intent and returns that intent as the OK
        // result, then closes the screen.
        viewModel.observeSaveObject().observe(this,Observer{it ->
            it.let {
                val json = Gson().toJson(it)
                intent.putExtra(DATA_OBJECT, json)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })
    }

    /**
     * Only starts the loads; the results arrive through the observers registered in setObservers.
     */
    private fun getDataForEditing() {
        viewModel.getDevicesList()
        viewModel.getTaskPriorities()
    }

    private fun setListeners() {
        cvBtnTaskPickFromTime.setOnClickListener { showDateTimePicker(PICKUP_FROM_TIME) }
        cvBtnTaskPickToTime.setOnClickListener { showDateTimePicker(PICKUP_TO_TIME) }
        cvBtnTaskDeliverFromTime.setOnClickListener { showDateTimePicker(DELIVER_FROM_TIME) }
        cvBtnTaskDeliverToTime.setOnClickListener { showDateTimePicker(DELIVER_TO_TIME) }
        cvBtnTaskPickupAddress.setOnClickListener {
            val i = Intent(this@AddTaskActivity, PlacePickerActivity::class.java)
            startActivityForResult(i, REQUEST_PICKUP_ADDRESS)
          }
        cvBtnTaskDeliveryAddress.setOnClickListener {
            val i = Intent(this@AddTaskActivity, PlacePickerActivity::class.java)
            startActivityForResult(i, REQUEST_DELIVERY_ADDRESS)
          }
        // onTextChanged copies the whole current text on every change, so the item always mirrors
        // the field; the other two callbacks exist only to satisfy TextWatcher.
        etTaskComment.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s?.let {
                    viewModel.addTaskItem.comment = it.toString()
                }
            }
        })
        etTaskInvoiceNumber.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s?.let {
                    viewModel.addTaskItem.invoice_number = it.toString()
                }
            }
        })
        etTaskTitle.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s?.let {
                    viewModel.addTaskItem.title = it.toString()
                }
            }
        })
    }

    /**
     * Any result other than RESULT_OK leaves the task item unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_PICKUP_ADDRESS) {
                // The picker returns PlacePickerData as JSON; if its latLng is null, the safe call
                // yields null and toString stores the text "null" as each coordinate.
                val data = data?.getStringExtra("pickup_address_info")
                if (data != null) {
                    Log.e("data", data)
                    val gson = Gson()
                    val placePickerData = gson.fromJson(data, PlacePickerData::class.java)
                    tvSelectedPickUpAddressValue.text = placePickerData?.address
                    viewModel.addTaskItem.pickup_address = placePickerData.address
                    viewModel.addTaskItem.pickup_address_lat = placePickerData.latLng?.latitude.toString()
                    viewModel.addTaskItem.pickup_address_lng = placePickerData.latLng?.longitude.toString()
                }
            }else if(requestCode == REQUEST_DELIVERY_ADDRESS) {
                // The delivery result is read under the same extra key as the pickup result; only
                // the request code tells them apart.
                val data = data?.getStringExtra("pickup_address_info")
                if (data != null) {
                    Log.e("data", data)
                    val gson = Gson()
                    val placePickerData = gson.fromJson(data, PlacePickerData::class.java)
                    tvSelectedDeliveryAddressValue.text = placePickerData.address
                    viewModel.addTaskItem.delivery_address = placePickerData.address
                    viewModel.addTaskItem.delivery_address_lat = placePickerData.latLng?.latitude.toString()
                    viewModel.addTaskItem.delivery_address_lng = placePickerData.latLng?.longitude.toString()
                }
            }
        }
    }

    private fun setNavigation() {
        fabClose.setOnClickListener {
            finish()
        }
        // The button stays hidden until an error message shows it again; on success the activity
        // finishes instead.
        fabSave.setOnClickListener {
            fabSave.hide()
            viewModel.saveTask()
        }
    }

    /**
     * Opens a date dialog whose confirmation opens a time dialog, and both start at the current
     * moment. Only after both are confirmed does setDate receive the combined value, so cancelling
     * either dialog changes nothing.
     */
    fun showDateTimePicker(type: Int) {
        val currentDate = Calendar.getInstance(Locale.getDefault())
        val date = Calendar.getInstance(Locale.getDefault())
        DatePickerDialog(this@AddTaskActivity, DatePickerDialog.OnDateSetListener { datePicker, year, monthOfYear, dayOfMonth ->
            TimePickerDialog(this@AddTaskActivity, TimePickerDialog.OnTimeSetListener { timePicker, hourOfDay, minute ->
                date.set(year, monthOfYear, dayOfMonth, hourOfDay, minute)
                // date.set replaces year through minute, while seconds and milliseconds stay from
                // when the Calendar was created, which the minute-level format drops anyway.
                setDate(type, date)
            }, currentDate.get(Calendar.HOUR_OF_DAY), currentDate.get(Calendar.MINUTE), true).show()

        }, currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DATE)).apply {
            // Days before today cannot be chosen, but the time dialog has no limit, so an earlier
            // hour of today is still accepted.
            datePicker.minDate = currentDate.timeInMillis
        }.show()
    }

    /**
     * Routes the formatted moment to the matching label and task field; a type matching none of
     * the four constants is ignored.
     */
    fun setDate(type: Int, calendar: Calendar) {
        val date = dateFormatFull.format(calendar.time)
        if (type == PICKUP_FROM_TIME) {
            tvPickFromTimeValue.text = date
            viewModel.addTaskItem.pickup_time_from = date
        } else if (type == PICKUP_TO_TIME) {
            tvPickToTimeValue.text = date
            viewModel.addTaskItem.pickup_time_to = date
        } else if (type == DELIVER_FROM_TIME) {
            tvDeliverFromTimeValue.text = date
            viewModel.addTaskItem.delivery_time_from = date
        } else if (type == DELIVER_TO_TIME) {
            tvDeliverToTimeValue.text = date
            viewModel.addTaskItem.delivery_time_to = date
        }
    }


}
