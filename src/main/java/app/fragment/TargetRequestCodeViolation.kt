/*
 * Query violation of kind 1, the same kind as setting a target fragment.
 */
package app.fragment

import androidx.fragment.app.Fragment

class TargetRequestCodeViolation : FragmentQueryViolation {
   constructor(fragment: Fragment) : super(
      1,
      fragment,
      "Attempting to get target request code from fragment $fragment"
   ) {
   }
}
