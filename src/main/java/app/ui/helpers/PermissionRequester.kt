/*
 * Registers a multiple-permission launcher in the activity's onCreate and routes its result to
 * onGranted when every permission is granted, or otherwise to onResult with the denied set.
 * requestPermissions checks grants and lifecycle state first, and may show a rationale dialog once
 * before launching. The requester must be built before the activity starts, because
 * registerForActivityResult fails after that. Calling requestPermissions before onCreate has run
 * touches the uninitialized lateinit launcher and throws.
 */
package app.ui.helpers

import android.Manifest
import android.content.Context
import android.os.Build
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.google.oboe.samples.liveEffect.PermissionUtils
import java.lang.ref.SoftReference

class PermissionRequester(
    activity: ComponentActivity,
) {
    /**
     * When fragment is set and still reachable, it takes precedence over activityRef in
     * getActivity and getContext.
     */
    var activityRef: SoftReference<ComponentActivity>? = null
    var fragment: SoftReference<Fragment>? = null

    lateinit var launcher: ActivityResultLauncher<Array<String>>
    var rationaleDialogProvider: ((Set<String>, () -> Unit) -> AlertDialog?)? = RationaleDialogFactory(activity)
    var settingsDialogProvider: ((Set<String>, Boolean) -> AlertDialog?)? = SettingsDialogFactory(activity)

    /**
     * Once set, it stays true in this class, so the rationale dialog appears at most once per
     * requester.
     */
    var rationaleShown = false

    /**
     * Holds the dialog currently on screen, so a newly shown rationale can hide it first.
     */
    var dialog: SoftReference<AlertDialog?>? = null

    var onGranted: (() -> Unit)? = null
    var onResult: ((Set<String>) -> Unit)? = null

    init {
        // Registers the permission launcher once the activity is created
        activity.lifecycle.addObserver(
            object : DefaultLifecycleObserver {
                override fun onCreate(owner: LifecycleOwner) {
                    launcher =
                        activity.registerForActivityResult(
                            ActivityResultContracts.RequestMultiplePermissions(),
                        ) { result ->
                            val denied = result.filterValues { granted -> !granted }.keys
                            if (denied.isEmpty()) {
                                onGranted?.invoke()
                            } else {
                                onResult?.invoke(denied)
                            }
                        }
                }
            },
        )
        activityRef = SoftReference(activity)
    }

    fun getActivity(): ComponentActivity? = fragment?.get()?.activity ?: activityRef?.get()

    fun getContext(): Context? = fragment?.get()?.context ?: activityRef?.get()

    fun requestPermissions(permissionsToRequest: Array<String>) {
        // The request stops silently when there is no context, the activity is finishing or the
        // fragment is detached. In those cases no callback fires.
        val context = getContext() ?: return
        if (activityRef?.get()?.isFinishing == true) return
        if (fragment?.get()?.isDetached == true) return

        // If all permissions are already granted, run the callback and stop
        if (permissionsToRequest.all { PermissionUtils.hasPermission(context, it) }) {
            onGranted?.invoke()
            return
        }

        val activity = getActivity()
        if (activity != null) {
            val rationale = PermissionUtils.shouldShowRationale(activity, permissionsToRequest)
            // The rationale is offered only when the system asks for it, it has not been shown yet
            // and a provider exists. Otherwise the request falls through to a direct launch.
            if (rationale && !rationaleShown && rationaleDialogProvider != null) {
                rationaleShown = true
                val missingPermissions =
                    permissionsToRequest
                        .filterNot { PermissionUtils.hasPermission(context, it) }
                        .toSet()

                dialog?.get()?.hide()
                dialog =
                    SoftReference(
                        rationaleDialogProvider?.invoke(missingPermissions) {
                            launcher.launch(missingPermissions.toTypedArray())
                        },
                    )

                return
            }
        }

        // Only ungranted permissions are launched. For example, with RECORD_AUDIO already granted,
        // a request for FOREGROUND_SERVICE_MICROPHONE and RECORD_AUDIO launches just the former.
        val missingPermissions =
            permissionsToRequest.filterNot {
                PermissionUtils.hasPermission(
                    getContext()!!,
                    it,
                )
            }.toSet()

        launcher.launch(missingPermissions.toTypedArray())
    }

    fun requestPermissionsWithCallback(
        permissions: Array<String>,
        onGranted: Runnable,
    ) {
        // This replaces any earlier onGranted, while onResult is left unchanged.
        this.onGranted = RunnableAction(onGranted)
        requestPermissions(permissions)
    }

    fun shouldShowRationale(
        permission: String,
        vararg permissions: String,
    ): Boolean {
        // Joins the first permission with the varargs. Without an activity the method returns
        // false.
        val permissionsToCheck = (arrayOf(permission) + permissions)

        return getActivity()?.let { PermissionUtils.shouldShowRationale(it, permissionsToCheck) } ?: false
    }

    companion object {
        /**
         * Four tiers: API 34 and up, API 33, API 29 to 32, and 28 or lower. From API 33 storage
         * writes are never granted, and the recordings folder needs none.
         */
        fun getRequiredPermissions(): Array<String> =
            if (Build.VERSION.SDK_INT > 33) {
                // SDK_INT > 33 means API 34 and up. The checks run top down, so each branch covers
                // the range below the previous one.
                arrayOf(
                    Manifest.permission.FOREGROUND_SERVICE_MICROPHONE,
                    Manifest.permission.RECORD_AUDIO,
                )
            } else if (Build.VERSION.SDK_INT > 32) {
                arrayOf(
                    Manifest.permission.FOREGROUND_SERVICE,
                    Manifest.permission.RECORD_AUDIO,
                )
            } else if (Build.VERSION.SDK_INT > 28) {
                arrayOf(
                    Manifest.permission.FOREGROUND_SERVICE,
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                )
            } else {
                arrayOf(
                    Manifest.permission.RECORD_AUDIO,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                )
            }
    }
}
