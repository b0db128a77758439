/*
 * Interface requiring implementers to provide one read-only string property, logTag.
 */
package com.elrerex.app.ibu.util

interface LogTagged {
    val logTag: String
}
