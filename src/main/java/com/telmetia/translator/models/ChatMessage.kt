/*
 * Immutable message value carrying a left flag, a translate flag, the text and a language code.
 */
package com.telmetia.translator.models

class ChatMessage(val left:Boolean, val translate:Boolean, val message:String, val languageCode:String)
