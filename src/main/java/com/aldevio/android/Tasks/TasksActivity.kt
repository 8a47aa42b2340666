/*
 * Shows a scrolling list of tasks from a shared view model, loads more when the user reaches the
 * bottom, and offers buttons to leave, add a task or filter. onCreate wires the buttons,
 * observers, scroll listener and list before the first fetch, so the first list the view model
 * emits reaches the adapter and hides the loader. Data flows from the view model's LiveData into
 * the adapter, and both filtering and returning from another screen go through getFilteredTasks.
 */
package com.aldevio.android.Tasks

import android.app.Activity
import android.app.AlertDialog
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.DialogInterface
import android.content.Intent
import android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.tasks.TasksSharedViewModel
import android.os.Bundle
import android.support.design.widget.FloatingActionButton
import android.support.design.widget.TextInputEditText
import android.support.v4.widget.NestedScrollView
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import com.velmenex.R
import com.aldevio.android.Tasks.addTask.AddTaskActivity
import org.jetbrains.anko.startActivityForResult

class TasksActivity : AppCompatActivity() {
    companion object
    {
        // Request code used when opening the add screen, and compared again in onActivityResult.
        const val ADD_EDIT_REQUEST = 34
    }

    val adapter = TaskAdapter()

    /**
     * Created lazily on first use, which is setObservers during onCreate, and scoped to this
     * activity, so the same instance survives configuration changes.
     */
    val sharedViewModel: TasksSharedViewModel by lazy {
        ViewModelProviders.of(this)
            .get(TasksSharedViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tasks)
        setNavigation()
        setObservers()
        setListeners()
        initView()
        sharedViewModel.getAllTasks()
    }

    private fun setListeners() {
        // The gap is the child's bottom minus the viewport height plus the scroll offset. For
        // example, a 2000px child in an 800px view scrolled to 1200 gives 0 and triggers a load.
        // The listener fires on every scroll change, so only an exact bottom position passes.
        findViewById<NestedScrollView>(R.id.nsvContainer).viewTreeObserver.addOnScrollChangedListener({

            // Request more tasks once the content is scrolled to the very bottom
            if(findViewById<NestedScrollView>(R.id.nsvContainer).getChildAt(findViewById<NestedScrollView>(R.id.nsvContainer).childCount - 1).bottom - (findViewById<NestedScrollView>(R.id.nsvContainer).height + findViewById<NestedScrollView>(R.id.nsvContainer).scrollY)==0){
                // Skips the request while a load is in flight, so repeated scroll events at the
                // bottom do not start duplicate fetches.
                if(!sharedViewModel.isLoading)
                {
                    sharedViewModel.getAllTasks()
                }
            }
        })
    }



    private fun initView() {
        findViewById<RecyclerView>(R.id.rvTasks).layoutManager= LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rvTasks).adapter = adapter

    }

    private fun setObservers() {
        sharedViewModel.observeErrorMessage().observe(this, Observer {
            val toast =   Toast.makeText(this, it.toString(), Toast.LENGTH_SHORT)
            toast.show()
        })

        // Each emission replaces the adapter's contents with the whole list and hides the loader.
        sharedViewModel.observerAllTaskList().observe(this, Observer {
            findViewById<ProgressBar>(R.id.pbLoader).visibility =View.GONE
            adapter.submitList(it)
        })
    }

    private fun setNavigation() {
        findViewById<FloatingActionButton>(R.id.fabExit).setOnClickListener {
            finish()
        }

        findViewById<FloatingActionButton>(R.id.fabAdd).setOnClickListener {
            openAddTask()
        }

        findViewById<FloatingActionButton>(R.id.fabFilter).setOnClickListener {

            // The layout is inflated again on every click, so the fields start empty each time the
            // dialog opens.
            val view = LayoutInflater.from(this).inflate(R.layout.dialog_filter_select, null)


            val dialog = AlertDialog.Builder(this)
            dialog.setView(view)
            val etFilterTitle  = view.findViewById<TextInputEditText>(R.id.etFilterTitle)
            val etFilterInvoiceNumber = view.findViewById<TextInputEditText>(R.id.etFilterInvoiceNumber)


            dialog.setCancelable(true)
                .setPositiveButton("Filter"
                ) { _: DialogInterface, _: Int ->
                    sharedViewModel.getFilteredTasks(etFilterTitle.text.toString(), etFilterInvoiceNumber.text.toString())
                }
                .setNegativeButton("Cancel") { _: DialogInterface, _: Int ->
                }
            val alertDialog = dialog.create()
            alertDialog.show()
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Runs for every returning result, whatever the request or result code, and reloads tasks
        // with both filters empty.
        sharedViewModel.getFilteredTasks("", "")
        if (requestCode == Activity.RESULT_OK && requestCode == ADD_EDIT_REQUEST) {
            sharedViewModel.getFilteredTasks("", "")

        }
    }

    fun openAddTask() {
        startActivityForResult<AddTaskActivity>(ADD_EDIT_REQUEST)
    }
}
