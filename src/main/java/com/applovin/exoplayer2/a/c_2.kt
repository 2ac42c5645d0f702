/*
 * Adapts several single-method callback interfaces onto one class whose `first` and `second` slots
 * hold untyped arguments. Each callback casts those slots to the types it expects and forwards to
 * another object or static helper, so whoever builds an instance must fill the slots for the
 * interface that will actually be called, or a ClassCastException follows. Only `invoke` reads
 * `kind`, picking one of five forwarding targets; the other callbacks use the same two slots
 * whatever `kind` is.
 */
package com.applovin.exoplayer2.a

import android.app.Activity
import androidx.preference.Preference
import com.applovin.exoplayer2.am
import com.applovin.exoplayer2.an
import com.applovin.exoplayer2.l.p_2
import com.applovin.mediation.MaxDebuggerAdUnitDetailActivity
import com.zipoapps.premiumhelper.ui.preferences.common.SafeClickPreference
import inject.Deferred
import inject.Provider
import log.ErrorLogger
import scheduling.Uploader
import synchronization.SynchronizationGuard

@Suppress("ALL")
class c_2(
    @JvmField val kind: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?
): p_2.a_2,
    com.applovin.impl.sdk.utils.b_2.a_2,
    SynchronizationGuard.CriticalSection,
    Deferred.DeferredHandler,
    Preference.OnPreferenceClickListener {

    // Forwards the provider to both wrapped handlers.
    override fun handle(provider: Provider?) {
        // Both casts run before either call, so a wrong type in `second` fails before `first` has
        // handled anything; when both are valid, `first` always runs before `second`.
        val firstHandler = first as Deferred.DeferredHandler
        val secondHandler = second as Deferred.DeferredHandler
        firstHandler.handle(provider)
        secondHandler.handle(provider)
    }

    /**
     * Returns the wrapped listener's answer for an accepted click and false for a denied one. For
     * example, with the last accepted click at 10000 ms, a click at 11200 ms gives 1200 < 1500 and
     * is denied with `O` unchanged, while a click at 11600 ms gives 1600 and is accepted.
     */
    override fun onPreferenceClick(preference: Preference): Boolean {
        val safePreference = first as SafeClickPreference
        val onSafeClickListener = second as Preference.OnPreferenceClickListener
        // Clicks closer than 1500 ms to the previous accepted click are ignored.
        return if (System.currentTimeMillis() - safePreference.O >= 1500L) {
            // The timestamp is stored before delegating, so the 1500 ms window restarts even if
            // the wrapped listener throws.
            safePreference.O = System.currentTimeMillis()
            ErrorLogger.debug("Preference click interval is ok, click allowed & lastClickTime updated.")
            onSafeClickListener.onPreferenceClick(safePreference)
        } else {
            ErrorLogger.debug("Preference click is less than 1 seconds from the last click. Click denied.")
            false
        }
    }

    override fun execute(): Any? {
        val uploader = first as Uploader
        val events = second as Iterable<*>
        // Marks the whole batch as successful in one call; the critical section has no result, so
        // null is returned.
        uploader.store.recordSuccess(events)
        return null
    }

    override fun invoke(event: Any?) {
        // Kinds 0 to 3 each map to their own helper and any other value, such as 7, falls through
        // to `h0`, so `second` must match the type for the chosen kind.
        if (kind == 0) return a_2.K(first as b_2.a_2, second as Exception, event as b_2)

        if (kind == 1) return a_2.d0(first as b_2.a_2, second as com.applovin.exoplayer2.g.a_2, event as b_2)

        if (kind == 2) return a_2.k(first as b_2.a_2, second as am, event as b_2)

        if (kind == 3) return a_2.u(first as b_2.a_2, second as an.a_2, event as b_2)

        return a_2.h0(first as b_2.a_2, second as com.applovin.exoplayer2.h.m_2, event as b_2)
    }

    override fun onActivityCreated(activity: Activity?) {
        // `activity` is cast without a null check, so a null activity fails with a
        // NullPointerException.
        com.applovin.impl.mediation.debugger.ui.a.d_2.b(first as com.applovin.impl.mediation.debugger.b.a.a_2,
            second as com.applovin.impl.sdk.o_2,
            activity as MaxDebuggerAdUnitDetailActivity)
    }

}
