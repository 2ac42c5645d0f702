/*
 * Lowercases the whole string, then uppercases only its first character, both under Locale.ROOT:
 * "hELLO wORLD" becomes "Hello world", and an empty string stays empty.
 */
package app.ui.helpers

import java.util.Locale

object CapitalizeFunction : (String) -> String {
    override fun invoke(input: String): String =
        input.lowercase(Locale.ROOT)
            .replaceFirstChar {
                it.uppercase(Locale.ROOT)
            }
}
