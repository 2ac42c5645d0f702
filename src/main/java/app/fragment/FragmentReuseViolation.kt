/*
 * Builds a violation whose message names the fragment and the previous ID being reused.
 */
package app.fragment

import androidx.fragment.app.Fragment

class FragmentReuseViolation : FragmentViolation {
   constructor(fragment: Fragment, previousFragmentId: String) : super(
      fragment,
      "Attempting to reuse fragment $fragment with previous ID $previousFragmentId"
   ) {
   }
}
