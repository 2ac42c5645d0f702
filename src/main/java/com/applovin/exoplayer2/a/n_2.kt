/*
 * Adapts several callback interfaces onto one class that holds two untyped slots, `first` and
 * `second`, plus a `kind`. Each callback casts the slots to the types it needs and forwards them,
 * so the slots must match the interface that is called. Only `invoke` reads `kind`. The
 * consent-failure path records the error on a status, publishes it through the manager and then
 * releases the manager.
 */
package com.applovin.exoplayer2.a

import android.app.Activity
import android.content.Context

import androidx.preference.Preference

import com.applovin.exoplayer2.ak
import com.applovin.exoplayer2.l.p_2
import com.applovin.mediation.MaxDebuggerAdUnitWaterfallsListActivity
import com.zipoapps.premiumhelper.ui.preferences.common.PremiumSupportPreference

import consent.ConsentManager
import consentform.FormError
import consentform.OnConsentFormLoadFailureListener
import log.ErrorLogger
import runtime.EventContext
import scheduling.Uploader
import synchronization.SynchronizationGuard

@Suppress("ALL")
class n_2(
    @JvmField val kind: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?
): p_2.a_2,
    com.applovin.impl.sdk.utils.b_2.a_2,
    SynchronizationGuard.CriticalSection,
    OnConsentFormLoadFailureListener,
    Preference.OnPreferenceClickListener {

    /**
     * Returns true whether or not the support screen could be opened, so the click counts as
     * handled even for a non-activity context.
     */
    override fun onPreferenceClick(preference: Preference): Boolean {
        val context = first as Context
        val supportPreference = second as PremiumSupportPreference
        com.zipoapps.premiumhelper.d_2.a()
        val email = supportPreference.S
        val secondaryEmail = supportPreference.T
        // Support contact can only be opened from an activity context.
        val activity = context as? Activity
        if (activity != null) {
            com.zipoapps.premiumhelper.util.g_2.d(activity, email, secondaryEmail)
        }
        return true
    }

    override fun execute(): Any? {
        val uploader = first as Uploader
        val eventContext = second as EventContext
        // Returns the loaded batch as the critical section's result, unlike a section that only
        // records and returns null.
        return uploader.store.loadBatch(eventContext)
    }

    override fun invoke(event: Any?) {
        // Kinds 0 and 1 select their own helpers, and every other kind goes to `c`, which needs
        // `second` to be a String.
        if (kind == 0) return a_2.g0(first as b_2.a_2, second as ak, event as b_2)

        if (kind == 1) return a_2.x(first as b_2.a_2, second as Exception, event as b_2)

        return a_2.c(first as b_2.a_2, second as String, event as b_2)
    }

    override fun onActivityCreated(activity: Activity?) {
        com.applovin.impl.mediation.debugger.ui.a.d_2.d(first as com.applovin.impl.mediation.debugger.b.a.a_2,
            second as com.applovin.impl.sdk.o_2,
            activity as MaxDebuggerAdUnitWaterfallsListActivity)
    }

    /**
     * The steps run in order: the error is logged, attached to the status, published through
     * `updateStatus`, the manager is released, and only then is `isLoading` cleared.
     */
    override fun onConsentFormLoadFailure(formError: FormError) {

        val consentStatus = first as ConsentManager.ConsentStatus
        val manager = second as ConsentManager
        ErrorLogger.tag("b0").error(formError.message)
        consentStatus.error = ConsentManager.ConsentError(formError.message, formError)
        manager.updateStatus(consentStatus)
        manager.release()
        manager.isLoading = false

    }

}
