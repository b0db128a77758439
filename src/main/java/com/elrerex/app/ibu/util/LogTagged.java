package com.elrerex.app.ibu.util;

/**
 * Supplies the prefix that logMessage and logException put before each message.
 */
public interface LogTagged {
   String logTag();
}
