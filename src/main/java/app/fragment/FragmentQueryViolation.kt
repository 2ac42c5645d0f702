package app.fragment

import androidx.fragment.app.Fragment

/** [kind] tells the subclasses apart; it does not change how the violation is built. */
abstract class FragmentQueryViolation(kind: Int, fragment: Fragment, message: String?) :
    FragmentViolation(fragment, message)
