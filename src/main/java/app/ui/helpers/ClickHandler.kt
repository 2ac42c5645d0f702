/*
 * Dispatches a view click to one of five behaviours chosen by the integer action code. Each branch
 * casts target to the type it expects, so a target that does not match its code throws
 * ClassCastException on the first click.
 */
package app.ui.helpers

import android.Manifest
import android.os.Build
import android.view.View
import com.google.android.play.core.appupdate.d_2
import com.google.oboe.samples.liveEffect.BaseActivity
import com.vungle.ads.l0_2
import com.zipoapps.premiumhelper.ui.rate.RateBarDialog
import com.zipoapps.premiumhelper.ui.startlikepro.StartLikeProActivity
import com.zipoapps.premiumhelper.util.m_2
import com.zipoapps.premiumhelper.util.z_2

internal class ClickHandler(
    private val target: Any,
    private val action: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action) {
            // Asks for audio read access with BaseActivityTask(baseActivity, 1) as the grant
            // callback. Below API 33 the permission asked is READ_EXTERNAL_STORAGE, and from 33 up
            // it is READ_MEDIA_AUDIO.
            0 -> {
                val baseActivity = target as BaseActivity

                baseActivity.permissionRequester.requestPermissionsWithCallback(
                    arrayOf(
                        if (Build.VERSION.SDK_INT < 33) {
                            Manifest.permission.READ_EXTERNAL_STORAGE
                        } else {
                            Manifest.permission.READ_MEDIA_AUDIO
                        },
                    ),
                    BaseActivityTask(baseActivity, 1),
                )
            }

            1 -> {
                val vungleBanner = target as l0_2
                l0_2.d(vungleBanner, v)
            }

            2 -> {
                val dialog = target as RateBarDialog
                dialog.dismissAllowingStateLoss()
            }

            3 -> {
                val dialog = target as com.zipoapps.premiumhelper.ui.rate.e_2

                // True only when the argument equals "relaunch". A missing arguments bundle or a
                // missing key yields null, which compares false.
                val isRelaunch = dialog.arguments?.getString("arg_rate_source", null) == "relaunch"
                val activity = dialog.requireActivity()

                m_2.D(
                    d_2.v(activity),
                    null,
                    null,
                    z_2(activity, null, isRelaunch),
                    3,
                )

                // These calls report the positive choice. They run before the dialog is dismissed,
                // while its arguments and activity are still used above.
                com.zipoapps.premiumhelper.e_2.a_2.a().h.n("positive")
                com.zipoapps.premiumhelper.e_2.a_2.a().j.r("Rate_us_positive")

                dialog.d = true
                dialog.dismissAllowingStateLoss()
            }

            else -> {
                val dialog = target as StartLikeProActivity
                dialog.k()
            }
        }
    }
}
