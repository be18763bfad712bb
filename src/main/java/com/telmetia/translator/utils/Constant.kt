/*
 * Holds mutable app-wide values that any code can read and reassign.
 */
package com.telmetia.translator.utils

object Constant {

    var LANGUAGE_SELECT_COUNTER = 0
    var TRANSLATION_TYPE = "text"
}
