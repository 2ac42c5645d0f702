/*
 * Opens this app's system details page from a dialog callback.
 */
package app.ui.helpers

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings

class OpenAppSettingsAction(
    private val context: Context,
) : (DialogInterface) -> Unit {
    override fun invoke(it: DialogInterface) {
        // runCatching swallows any failure, such as no activity to handle the intent, and discards
        // the result. When startActivity throws, the call after it is skipped.
        context.runCatching {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            intent.data = Uri.parse("package:$packageName")
            startActivity(intent)
            com.zipoapps.premiumhelper.e_2.a_2.a().i()
        }
    }
}
