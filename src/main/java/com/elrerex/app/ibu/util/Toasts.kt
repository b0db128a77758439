package com.elrerex.app.ibu.util

import android.app.Activity
import androidx.fragment.app.Fragment
import com.elrerex.app.ibu.base.resource.Resource
import es.dmoral.toasty.Toasty

/**
 * getActivity is null when the fragment is not attached; then no toast is shown.
 */
fun Fragment.showFragmentResult(event: Resource<String>) {
    activity?.showResult(event)
}

/**
 * A result without data shows nothing, whatever its type. SUCCESS and ERROR have their own look;
 * every other type shows a plain toast.
 */
fun Activity.showResult(event: Resource<String>) {
    val s = event.data ?: return
    when (event.type) {
        Resource.ResultType.SUCCESS -> Toasty.success(this, s).show()
        Resource.ResultType.ERROR -> Toasty.error(this, s).show()
        else -> Toasty.normal(this, s).show()
    }
}

fun Activity.showError(msg: String) = showResult(Resource(Resource.ResultType.ERROR, msg))

fun Activity.showSuccess(msg: String) = showResult(Resource(Resource.ResultType.SUCCESS, msg))
