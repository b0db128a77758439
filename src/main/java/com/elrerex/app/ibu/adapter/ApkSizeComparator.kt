/*
 * Orders ApkInfo by apkSize, smallest first when ascending, largest first otherwise.
 */
package com.elrerex.app.ibu.adapter

import com.elrerex.app.ibu.model.ApkInfo
import java.util.Comparator

internal class ApkSizeComparator(
        private val ascending: Boolean
) : Comparator<ApkInfo> {

    override fun compare(o1: ApkInfo, o2: ApkInfo): Int =
            compareApkSize(o1, o2)

    fun compareApkSize(a1: ApkInfo, a2: ApkInfo): Int {
        val v1: Long
        val v2: Long
        if (ascending) {
            v1 = a1.apkSize
            v2 = a2.apkSize
        } else {
            v1 = a2.apkSize
            v2 = a1.apkSize
        }
        // Explicit comparison avoids narrowing a Long difference to Int, which could overflow and
        // flip the sign.
        return if (v1 < v2) -1 else ( if (v1 == v2) 0 else 1 )
    }
}
