/*
 * Orders ApkInfo by appName through NaturalOrderComparator, swapping the arguments instead of
 * negating the result when descending.
 */
package com.elrerex.app.ibu.adapter

import com.elrerex.app.ibu.model.ApkInfo
import com.elrerex.app.ibu.support.NaturalOrderComparator
import java.util.Comparator

internal class NameComparator(
        private val ascending: Boolean
) : Comparator<ApkInfo> {

    override fun compare(o1: ApkInfo, o2: ApkInfo): Int =
            compareName(o1, o2)

    fun compareName(a1: ApkInfo, a2: ApkInfo): Int {
        // A fresh NaturalOrderComparator is built on every comparison, so no state is kept between
        // calls.
        val c = NaturalOrderComparator()
        return if (ascending)
            c.compareStrings(a1.appName, a2.appName)
        else
            c.compareStrings(a2.appName, a1.appName)
    }
}
