/*
 * Turns epoch-millisecond timestamps into readable US-English date-and-time strings.
 */
package com.telmetia.translator.utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object NoteUtils {
    fun dateFromLong(time: Long): String {
        val date = Date(time)
        // A fresh formatter on each call avoids sharing the non-thread-safe SimpleDateFormat; 'at'
        // is literal text, hh with aaa gives a 12-hour clock with AM/PM, and the device's default
        // time zone applies.
        val format = SimpleDateFormat("EEE, dd MMM yyyy 'at' hh:mm aaa", Locale.US)
        return format.format(date)
    }
}
