package app.ui.helpers

import ads.AdSize
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.view.children
import com.google.android.gms.ads.AdActivity
import com.zipoapps.ads.PhShimmerBannerAdView
import com.zipoapps.premiumhelper.ui.relaunch.RelaunchPremiumActivity
import com.zipoapps.premiumhelper.ui.settings.PHSettingsActivity
import com.zipoapps.premiumhelper.ui.settings.delete_account.PhDeleteAccountActivity
import com.zipoapps.premiumhelper.ui.settings.secret.PhSecretSettingsActivity
import com.zipoapps.premiumhelper.ui.splash.PHSplashActivity
import com.zipoapps.premiumhelper.ui.startlikepro.StartLikeProActivity
import com.zipoapps.premiumhelper.ui.support.ContactSupportActivity
import crash.CrashReporter
import logging.ErrorLogger

/**
 * A helper object for injecting banner ads into Activities or Fragments.
 *
 * It wraps existing views in the hierarchy together with a [PhShimmerBannerAdView].
 */
internal object BannerAdInjector {
    /**
     * Excluded activities where auto banner should not be added.
     */
    val excludedActivities =
        arrayListOf(
            AdActivity::class.java,
            RelaunchPremiumActivity::class.java,
            StartLikeProActivity::class.java,
            ContactSupportActivity::class.java,
            PhDeleteAccountActivity::class.java,
            PhSecretSettingsActivity::class.java,
            PHSplashActivity::class.java,
            PHSettingsActivity::class.java,
        )

    /**
     * Wraps the given view together with a banner ad and puts the wrapper into the view's former parent.
     *
     * If the view already contains a banner, or if inserting fails, it returns the original view.
     *
     * @param view The container view to be wrapped and have banner added.
     * @param position The position of the banner (TOP or BOTTOM).
     * @return The wrapped view (or original view if no wrapping occurred).
     */
    fun attachBanner(
        view: View,
        position: BannerPosition,
    ): View {
        // If the view is a ViewGroup and contains existing banners, skip adding
        if (view is ViewGroup) {
            // Only direct children are inspected. Calling again on a returned wrapper finds its
            // banner and returns early.
            val existingBanners = view.children.filterIsInstance<PhShimmerBannerAdView>()
            if (existingBanners.any()) return view
        }

        // Create a new vertical LinearLayout wrapper to add the view and banner
        val linearLayout =
            LinearLayout(view.context).apply {
                // Vertical orientation stacks the banner directly above or below the content.
                orientation = LinearLayout.VERTICAL
                layoutParams =
                    LinearLayout.LayoutParams(
                        // Width fills the parent
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        // Height fills the parent
                        LinearLayout.LayoutParams.MATCH_PARENT,
                    )
            }

        // Attempt to create a new PhShimmerBannerAdView
        try {
            // Create a new banner ad view
            val banner = PhShimmerBannerAdView(view.context, null, AdSize.ADAPTIVE_ANCHORED).apply {
                // The banner keeps its natural height. The content takes the rest through its
                // weight.
                layoutParams =
                    LinearLayout.LayoutParams(
                        // Banner fills width
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, // Height wraps the banner
                    )
                // Marks the banner view created by this injector.
                tag = "PhBannerAdViewTag"
            }

            // If TOP position, add banner before view
            if (position == BannerPosition.TOP) {
                // Added before the content so it appears first in the vertical stack.
                linearLayout.addView(banner)
            }

            // Detach the original view from its parent (so it can be inserted into our wrapper)
            val parent = view.parent as? ViewGroup
            // The wrapper takes the view's place among its siblings (-1 appends when there is no parent)
            val index = parent?.indexOfChild(view) ?: -1
            // A view can have only one parent. Adding it to the wrapper while it is still attached
            // would throw IllegalStateException. When there was no parent, the wrapper is returned
            // unattached.
            parent?.removeView(view)

            // Keep the original view's width
            val originalWidth = view.layoutParams.width

            // Adjust the original view to take remaining vertical space
            view.layoutParams =
                LinearLayout.LayoutParams(
                    // Keep original width
                    originalWidth,
                    // Make height flexible so it fills space
                    0,
                ).apply {
                    // Give it 1f weight so it expands
                    weight = 1f
                }

            // Add the original view to the wrapper
            linearLayout.addView(view)

            // If BOTTOM position, add banner after view
            if (position == BannerPosition.BOTTOM) {
                // Added after the content so it sits at the end of the stack.
                linearLayout.addView(banner)
            }

            // Add the wrapper layout back into the view hierarchy
            parent?.addView(linearLayout, index)

            // Return the wrapped layout instead of the original view
            return linearLayout
        } catch (e: RuntimeException) {
            // Log the failure and report it
            val exception = RuntimeException("Failed to auto add banner ad", e)
            // The wrapped exception, carrying context, goes to the crash reporter, and the raw
            // cause goes to the error log. The method then falls through and returns the original
            // view.
            CrashReporter.getInstance().recordException(exception)
            ErrorLogger.log(e, "Failed to auto add banner ad")
        }

        // If all fails, return original view
        return view
    }
}
