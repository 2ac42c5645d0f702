package app.ui.helpers

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

// Observes fragment view creation and injects a banner into the fragment's view hierarchy
// by calling [BannerAdInjector.attachBanner].
// Fragments listed in [excludedFragments] are skipped (their views won't receive a banner).
// When [includedFragments] is not null, only fragments listed there receive a banner.
// The banner will be added to the fragment's main view at the specified [position] (TOP or BOTTOM).
class BannerFragmentCallbacks(
    private val excludedFragments: List<Class<*>>, // Fragments to exclude from banner attachment
    private val includedFragments: List<Class<*>>?, // Fragments allowed to show banners
    private val position: BannerPosition, // Specifies where the banner should be attached (TOP or BOTTOM)
) : FragmentManager.FragmentLifecycleCallbacks() {
    // Called when the view of a fragment is created. Injects a banner into the fragment's main view.
    override fun onFragmentViewCreated(
        fm: FragmentManager,
        f: Fragment,
        v: View,
        savedInstanceState: Bundle?,
    ) {
        // Matches the exact runtime class, so subclasses of a listed fragment are not matched.
        val fragmentClass = f.javaClass // Retrieve the class of the fragment
        // Exclusion is checked first, so a class in both lists gets no banner.
        if (excludedFragments.contains(fragmentClass)) return // Skip excluded fragments
        // A null included list lets every non-excluded fragment receive a banner.
        if (includedFragments == null || includedFragments.contains(fragmentClass)) {
            // The view exists here because this runs from onFragmentViewCreated.
            BannerAdInjector.attachBanner(f.requireView(), position) // Attach the banner to the fragment's view
        }
    }
}
