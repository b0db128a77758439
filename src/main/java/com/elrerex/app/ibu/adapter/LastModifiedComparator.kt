/*
 * Orders ApkInfo by lastModified for the lastmodified sort option, smallest value first when
 * ascending and largest first otherwise.
 */
package com.elrerex.app.ibu.adapter

import com.elrerex.app.ibu.model.ApkInfo
import java.util.Comparator

internal class LastModifiedComparator(
    private val ascending: Boolean
) : Comparator<ApkInfo> {

    override fun compare(o1: ApkInfo, o2: ApkInfo): Int =
            compareLastModified(o1, o2)

    fun compareLastModified(a1: ApkInfo, a2: ApkInfo): Int {
        val v1: Long
        val v2: Long
        // Descending order comes from swapping the operands, so equal values still compare as 0.
        if (ascending) {
            v1 = a1.lastModified
            v2 = a2.lastModified
        } else {
            v1 = a2.lastModified
            v2 = a1.lastModified
        }
        return if (v1 < v2) -1 else ( if (v1 == v2) 0 else 1 )
    }
}
