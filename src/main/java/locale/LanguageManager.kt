/*
 * Persists the chosen app language in private shared preferences and applies it through
 * AppCompat's per-app locale API. saveLanguage validates, stores and applies a value in one call.
 * applySavedLanguage reads the stored value back and applies it without writing anything. Both
 * paths use the application context, so every caller reads and writes the same preferences file.
 */
package locale

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.LocaleListCompat

object LanguageManager {

    const val PREFS_NAME = "minifollow_prefs"
    const val LANGUAGE_KEY = "app_language"

    const val SYSTEM_LANGUAGE = "system"
    const val FRENCH = "fr"
    const val ENGLISH = "en"

    fun getSavedLanguage(context: Context): String {

        val prefs = context.applicationContext
            .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

        // A missing key yields "system"; the elvis only covers the nullable type of getString.
        return prefs.getString(
            LANGUAGE_KEY,
            SYSTEM_LANGUAGE
        ) ?: SYSTEM_LANGUAGE
    }

    fun saveLanguage(context: Context, language: String) {

        // Unknown values fall back to following the system language
        val validLanguage = when (language) {

            // Example: "de" matches no branch and is stored as "system".
            SYSTEM_LANGUAGE,
            FRENCH,
            ENGLISH -> language

            else -> SYSTEM_LANGUAGE
        }

        val prefs = context.applicationContext
            .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

        // apply writes in the background, and the locale below is applied without waiting for the
        // disk write.
        prefs.edit()
            .putString(LANGUAGE_KEY, validLanguage)
            .apply()

        applyLanguage(validLanguage)
    }

    fun applySavedLanguage(context: Context) {
        applyLanguage(getSavedLanguage(context))
    }

    fun applyLanguage(language: String) {

        // An empty locale list makes the app follow the system locale
        val locales = when (language) {

            // Any other value, including "system" or an unexpected stored string, takes the else
            // branch.
            FRENCH ->
                LocaleListCompat.forLanguageTags(FRENCH)

            ENGLISH ->
                LocaleListCompat.forLanguageTags(ENGLISH)

            else ->
                LocaleListCompat.getEmptyLocaleList()
        }

        AppCompatDelegate.setApplicationLocales(locales)
    }
}
