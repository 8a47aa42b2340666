/*
 * Loads tasks from the server one page at a time through Retrofit and passes each page's items, or
 * an error message, to the shared view model. fetchTasks asks for the next page while the page
 * counters allow it, and filterTask restarts at page 1 for a new search. Both share the two
 * counters, which change only on a successful response with a body.
 */
package android.aldevio.com.gpswoxclientv3.mainScreen.views.navigation.navigation_tab.tools.tasks

import android.app.Application
import android.aldevio.com.gpswoxclientv3.models.tasks.responses.GetTaskParameters
import android.aldevio.com.gpswoxclientv3.models.tasks.responses.GetTasksResponse
import android.aldevio.com.gpswoxclientv3.models.tasks.responses.wrap

import com.aldevio.android.api.API
import com.aldevio.android.utils.DataSaver
import com.aldevio.android.utils.LanguageHelper

import com.velmenex.R

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TasksRepository(val viewModel: TasksSharedViewModel, val app: Application) {

    var allTaskPages = 2
    /**
     * Page the next request asks for; since it rises only after a response with a body, a failed
     * call leaves it unchanged, so the same page is asked for again.
     */
    var nextTaskPage = 1

    fun getAllDevicesList() {
  }

  fun fetchTasks(taskParameters: GetTaskParameters) {
    // Paging guard: starts at 2 against 1, so the first call always runs, then stops once the next
    // page passes the last page the last response gave.
    if (allTaskPages >= nextTaskPage) {
      val call = API.get(app).getTasks(
          DataSaver.getInstance(app).load("api_key") as String,
          LanguageHelper.getLanguage(app),
          nextTaskPage,
          wrap(taskParameters)
      )
      // Retrofit on Android runs these callbacks on the main thread, which the view model's direct
      // LiveData value writes rely on.
      call.enqueue(object : Callback<GetTasksResponse> {
        override fun onResponse(call: Call<GetTasksResponse>, response: Response<GetTasksResponse>) {
          if (response.isSuccessful) {
            val body: GetTasksResponse? = response.body()

            if (body != null) {
              // The page limit is the response's last page, so pages load while the server has more.
              allTaskPages = body.items.lastPage
              // Example: a first reply with lastPage 3 leaves nextTaskPage at 2, so pages 2 and 3
              // load; after page 3 it is 4 and the guard stops.
              nextTaskPage++
              viewModel.setAllTaskList(body.items.data)

            } else viewModel.setGlobalError(response.message())
          } else {
            if (response.errorBody() != null) {
              viewModel.setGlobalError(app.getString(R.string.errorHappened))
            } else {
              viewModel.setGlobalError(app.getString(R.string.errorHappened))
            }

          }
        }

        override fun onFailure(call: Call<GetTasksResponse>, t: Throwable) {
          viewModel.setGlobalError(t.localizedMessage ?: app.getString(R.string.errorHappened))
        }
      })
    }
  }

  fun filterTask(taskParameters: GetTaskParameters) {
    // There is no guard here, so a search always runs; the view model empties the list first, so
    // this page replaces the old items rather than joining them.
    nextTaskPage = 1
    val call = API.get(app).getTasks(
        DataSaver.getInstance(app).load("api_key") as String,
        LanguageHelper.getLanguage(app),
        nextTaskPage,
        wrap(taskParameters)
    )
    call.enqueue(object : Callback<GetTasksResponse> {
      override fun onResponse(call: Call<GetTasksResponse>, response: Response<GetTasksResponse>) {
        if (response.isSuccessful) {
          val body: GetTasksResponse? = response.body()

          if (body != null) {
            allTaskPages = body.items.lastPage
            nextTaskPage++
            viewModel.setAllTaskList(body.items.data)

          } else viewModel.setGlobalError(response.message())
        } else {
          if (response.errorBody() != null) {
            viewModel.setGlobalError(app.getString(R.string.errorHappened))
          } else {
            viewModel.setGlobalError(app.getString(R.string.errorHappened))
          }

        }
      }

      override fun onFailure(call: Call<GetTasksResponse>, t: Throwable) {
        viewModel.setGlobalError(t.localizedMessage ?: app.getString(R.string.errorHappened))
      }
    })
  }
}
