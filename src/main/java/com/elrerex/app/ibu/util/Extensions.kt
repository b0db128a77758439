/*
 * Receiver helpers that read LiveData values with fallbacks, make a fresh live data with a posted
 * start value, and send tagged log lines and exceptions to Crashlytics.
 */
package com.elrerex.app.ibu.util

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.crashlytics.android.Crashlytics

/**
 * Receiver-style helpers.
 */
fun <T> LiveData<T>.currentValue(): T? = value

/**
 * A stored null also gives defaultValue.
 */
fun <T> LiveData<T>.currentValueOrDefault(defaultValue: T): T = currentValue() ?: defaultValue

fun MutableLiveData<out List<*>>.listSize(): Int = value?.size ?: 0

/**
 * The result is a new live data, separate from the receiver, that is posted defaultValue.
 */
fun <T> MutableLiveData<T>.liveDataOf(defaultValue: T): MutableLiveData<T> {
    val liveData = MutableLiveData<T>()
    // Posted, not set, so value stays null until the main thread runs the post.
    liveData.postValue(defaultValue)
    return liveData
}

fun LogTagged.logMessage(message: String?) {
    if (message != null) {
        Crashlytics.log("$logTag: $message")
    }
}

fun LogTagged.logException(e: Throwable, message: String?) {
    if (message != null) {
        Crashlytics.log("$logTag: $message")
    }
    // Logged even when message is null.
    Crashlytics.logException(e)
}

fun LogTagged.logDebug(message: String?) {
}
