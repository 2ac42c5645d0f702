/*
 * Query violation of kind 0 whose message names the fragment asked for retain-instance state.
 */
package app.fragment

import androidx.fragment.app.Fragment

class RetainInstanceViolation : FragmentQueryViolation {
   constructor(fragment: Fragment) : super(
      0,
      fragment,
      "Attempting to get retain instance for fragment $fragment"
   ) {
   }
}
