/*
 * Base for view models that run suspending work in viewModelScope and publish busy and error state
 * as LiveData. runLoad and runProgress each launch a coroutine that raises its own flag and runs
 * the block. If the block throws anything other than a cancellation, the failure goes to
 * errorState as an ERROR Resource, and the flag is cleared in finally. background moves a block
 * onto the IO dispatcher so that the work inside those launches can block without holding the main
 * thread. contentState turns loadingState into LOADING, NO_ITEMS or CONTENT, and a subclass can
 * force CONTENT by overriding shouldShowEmptyState.
 */
package com.elrerex.app.ibu.base

import android.app.Application
import android.graphics.drawable.Drawable
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.Transformations
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.elrerex.app.ibu.AppPreferences
import com.elrerex.app.ibu.base.resource.Resource
import com.elrerex.app.ibu.util.LogTagged
import com.elrerex.app.ibu.util.liveDataOf
import com.elrerex.app.ibu.util.logException
import com.elrerex.app.ibu.util.logMessage
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class BaseViewModel(app: Application) : AndroidViewModel(app),
        LogTagged {

    val app = app
    override val logTag = "BaseViewModel"
    protected val prefs = AppPreferences(app)

    val loadingState = MutableLiveData<Boolean>().liveDataOf(false)
    val progressState = MutableLiveData<Boolean>().liveDataOf(false)
    val loadingIndicator = MutableLiveData<Pair<Boolean, Drawable?>>().liveDataOf(false to null as Drawable?)
    /**
     * No initial value is set, so observers receive nothing until the first failure.
     */
    val errorState = MutableLiveData<Resource<String>>()

    fun runLoad(block: suspend () -> Unit): Job {
        logMessage("runLoad")
        return viewModelScope.launch {
            try {
                // The flag is raised inside try so that finally lowers it even when the block
                // throws.
                loadingState.value = true
                block()
            } catch (e: Throwable) {
                // A cancelled job is not a failure; its cancellation is passed on.
                if (e is CancellationException) throw e
                logException(e, "runLoad failed.")
                // When the exception has no message, the text falls back to "Error".
                errorState.value = Resource(Resource.ResultType.ERROR, e.message ?: "Error")
            } finally {
                loadingState.value = false
            }
        }
    }

    fun runProgress(refresh: Boolean = false, block: suspend () -> Unit): Job {
        logMessage("runProgress")
        return viewModelScope.launch {
            try {
                progressState.value = true
                block()
            } catch (e: Throwable) {
                if (e is CancellationException) throw e
                logException(e, "runProgress failed.")
                errorState.value = Resource(Resource.ResultType.ERROR, e.message ?: "Error")
            } finally {
                progressState.value = false
                if (refresh) {
                    // Writing back the same value makes loadingState notify its observers again,
                    // so contentState is recomputed after the progress run ends.
                    loadingState.value = loadingState.value
                }
            }
        }
    }

    /**
     * withContext suspends until the block finishes and returns its result, and the caller then
     * resumes on its own dispatcher.
     */
    suspend fun <T> background(block: suspend () -> T): T {
        return withContext(Dispatchers.IO) {
            block()
        }
    }

    /**
     * Whether ContentState may be LOADING or NO_ITEMS; if false it is always CONTENT
     */
    open fun shouldShowEmptyState(): Boolean {
        return true
    }

    enum class ContentState { LOADING, NO_ITEMS, CONTENT }

    /**
     * Only the loading flag is read here. True gives LOADING, while false or null gives NO_ITEMS,
     * whether or not items exist. If shouldShowEmptyState returns false, both cases give CONTENT.
     * shouldShowEmptyState is checked again on every emission.
     */
    val contentState = Transformations.map(loadingState) { loadingState ->
        if (loadingState == true) {
            if (shouldShowEmptyState()) {
                ContentState.LOADING
            } else {
                ContentState.CONTENT
            }
        } else {
            if (shouldShowEmptyState()) {
                ContentState.NO_ITEMS
            } else {
                ContentState.CONTENT
            }
        }
    }
}
