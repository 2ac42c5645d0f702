/*
 * Direct violation, not a query one, whose message records the fragment and the visibility value
 * being set.
 */
package app.fragment

import androidx.fragment.app.Fragment

class UserVisibleHintViolation : FragmentViolation {
   constructor(fragment: Fragment, isVisibleToUser: Boolean) : super(
      fragment,
      "Attempting to set user visible hint to $isVisibleToUser for fragment $fragment"
   ) {
   }
}
