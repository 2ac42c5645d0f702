package app.fragment

import androidx.fragment.app.Fragment

/** Base class for all violations found through StrictMode.  */
abstract class FragmentViolation(@JvmField val fragment: Fragment, message: String?) : RuntimeException(message)
