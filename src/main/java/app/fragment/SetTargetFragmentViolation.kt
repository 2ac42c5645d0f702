/*
 * Query violation of kind 1 whose message names the fragment, the target being set and the request
 * code.
 */
package app.fragment

import androidx.fragment.app.Fragment

class SetTargetFragmentViolation : FragmentQueryViolation {
   constructor(fragment: Fragment, targetFragment: Fragment, requestCode: Int) : super(
      1,
      fragment,
      "Attempting to set target fragment $targetFragment with request code $requestCode for fragment $fragment"
   ) {
   }
}
