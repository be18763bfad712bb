package com.telmetia.translator.utils

/**
 * The languages offered, by position: the name shown, its speech code ("xx-YY" where one exists)
 * and its translation code. English is at 15 and Urdu at 59, the screens' default pair.
 */
object Languages {
    val languagesEN = arrayOf(
        "Afrikaans", "Albanian", "Arabic", "Armenian", "Azerbaijani", "Basque", "Belarusian", "Bengali",
        "Bulgarian", "Catalan", "Chinese", "Croatian", "Czech", "Danish", "Dutch", "English", "Esperanto",
        "Estonian", "Filipino", "Finnish", "French", "Galician", "Georgian", "German", "Greek", "Gujarati",
        "Haitian Creole", "Hebrew", "Hindi", "Hungarian", "Icelandic", "Indonesian", "Irish", "Italian",
        "Japanese", "Kannada", "Korean", "Latvian", "Lithuanian", "Macedonian", "Malay", "Maltese",
        "Norwegian", "Persian", "Polish", "Portuguese", "Romanian", "Russian", "Serbian", "Slovak",
        "Slovenian", "Spanish", "Swahili", "Swedish", "Tamil", "Telugu", "Thai", "Turkish", "Ukrainian",
        "Urdu", "Vietnamese", "Welsh", "Yiddish"
    )

    val langCodesTTS = arrayOf(
        "af-ZA", "sq-AL", "ar-SA", "hy-AM", "az-AZ", "eu-ES", "be-BY", "bn-BD", "bg-BG", "ca-ES", "zh-CN",
        "hr-HR", "cs-CZ", "da-DK", "nl-NL", "en-US", "eo", "et-EE", "tl-PH", "fi-FI", "fr-FR", "gl-ES",
        "ka-GE", "de-DE", "el-GR", "gu-IN", "ht-HT", "he-IL", "hi-IN", "hu-HU", "is-IS", "id-ID", "ga-IE",
        "it-IT", "ja-JP", "kn-IN", "ko-KR", "lv-LV", "lt-LT", "mk-MK", "ms-MY", "mt-MT", "nb-NO", "fa-IR",
        "pl-PL", "pt-PT", "ro-RO", "ru-RU", "sr-RS", "sk-SK", "sl-SI", "es-ES", "sw-KE", "sv-SE", "ta-IN",
        "te-IN", "th-TH", "tr-TR", "uk-UA", "ur-PK", "vi-VN", "cy-GB", "yi"
    )

    /** The translation code of a position, e.g. "es" for Spanish. */
    fun getLangCodeEN(position: Int) = langCodesTTS[position].substringBefore("-")
}
