/*
 * Adapts a dozen callback interfaces onto one class that holds a single untyped target, `first`,
 * plus a `kind`. Each callback casts `first` to what it needs and forwards the event to it or to a
 * static helper. Only `onPreferenceClick` and `onComplete` read `kind`, each picking between two
 * behaviours. The others ignore it, so the caller must pair `first` with the interface that will
 * be called.
 */
package com.applovin.exoplayer2.a

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.util.Log
import android.view.Display

import androidx.preference.Preference

import com.applovin.exoplayer2.l.p_2
import com.google.android.gms.appset.AppSetIdInfo
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.oboe.samples.liveEffect.OboeActivity
import com.yandex.mobile.ads.impl.sg1
import com.zipoapps.premiumhelper.e_2

import java.util.concurrent.ScheduledFuture

import analytics.AnalyticsDeferredProxy
import callbacks.CallbackRegistry
import config.Configuration
import events.EventHandler
import events.EventSource
import events.PlaceholderEventSource
import inject.Deferred
import inject.Provider
import metrics.LogEventDropped
import ndk.NativeComponent
import ndk.NativeComponentHolder
import persistence.SQLiteEventStore
import service.ServiceIntents
import support.PreferenceClickJob

@Suppress("ALL")
class w_2(
    @JvmField val first: Any?,
    @JvmField val kind: Int
):p_2.a_2,
    com.applovin.exoplayer2.c.i_2.a_2,
    com.applovin.exoplayer2.m.m_2.b_2.a_2,
    SQLiteEventStore.Function,
    EventSource,
    Deferred.DeferredHandler,
    com.google.oboe.samples.liveEffect.b_2.a_2,
    sg1.b_2,
    OnSuccessListener<Any?>,
    CallbackRegistry.Callback,
    Preference.OnPreferenceClickListener,
    OnCompleteListener<Any?> {



    override fun a(item: sg1?, state: Int) {
        com.monetization.ads.exo.offline.c_2.b(first as com.monetization.ads.exo.offline.c_2, item, state)
    }

    /**
     * Logs only when the platform allows debug output for the tag, then stores the provider's
     * component in the holder's shared reference.
     */
    override fun handle(provider: Provider) {
        val holder = first as NativeComponentHolder
        if (Log.isLoggable("FirebaseCrashlytics", 3)) {
            Log.d("FirebaseCrashlytics", "Crashlytics native component now available.", null)
        }
        val component = provider.get() as NativeComponent
        holder.component.set(component)
    }

    override fun apply(value: Any?): Any? {
        val store = first as SQLiteEventStore
        // Column 0 holds the count and column 1 the log source; each row leads to one
        // `recordDropped` call, and an empty cursor records nothing.
        val cursor = value as Cursor
        // Each row holds a dropped-event count and its log source.
        while (cursor.moveToNext()) {
            val count = cursor.getInt(0)
            val logSource = cursor.getString(1)
            store.recordDropped(count, LogEventDropped.Reason.MESSAGE_TOO_OLD, logSource)
        }
        return null
    }

    override fun register(handler: EventHandler?) {
        val proxy = first as AnalyticsDeferredProxy
        // The placeholder check, the queueing and the registration all run under the proxy's
        // monitor, so they act as one step for other code that locks the same proxy.
        synchronized(proxy) {
            // Handlers registered before the real source is available are kept for later.
            if (proxy.source is PlaceholderEventSource) {
                proxy.pendingHandlers.add(handler)
            }
            // This call runs in both cases, so a queued handler is also registered with the
            // placeholder.
            proxy.source.register(handler)
        }
    }

    override fun onPreferenceClick(preference: Preference): Boolean {
        // Kind 10 opens the configured page link, but only from an activity context; other kinds
        // treat `first` as the settings fragment and launch a `PreferenceClickJob` in its scope.
        // Both paths return true.
        if (kind == 10) {
            val context = first as Context
            com.zipoapps.premiumhelper.d_2.a()
            val activity = context as? Activity
            if (activity != null) {
                com.zipoapps.premiumhelper.util.y_2.p(activity, e_2.C.a().i.get(Configuration.PAGE_LINK))
            }
            return true
        }

        val fragment = first as com.zipoapps.premiumhelper.ui.settings.b_2
        com.zipoapps.premiumhelper.util.m_2.D(com.google.android.play.core.appupdate.d_2.v(fragment), null, null,
            PreferenceClickJob(fragment, null), 3)
        return true
    }

    override fun d(granted: Boolean) {
        val activity = first as OboeActivity
        // A denied request does nothing, so `q` runs only after the grant.
        if (granted) {
            activity.q()
        }
    }

    override fun invoke(event: Any?) {
        a_2.p(first as b_2.a_2, event as b_2)
    }

    override fun onComplete(task: Task<Any?>) {
        // Kind 0 marks the intent's work complete; other kinds cancel the scheduled future without
        // interrupting it. The task's result is ignored in both cases.
        if (kind == 0) {
            ServiceIntents.complete(first as Intent)
            return
        }

        (first as ScheduledFuture<*>).cancel(false)
    }

    override fun onDefaultDisplayChanged(display: Display?) {
        // Forwards the new display to the static helper along with the target instance.
        com.applovin.exoplayer2.m.m_2.a(first as com.applovin.exoplayer2.m.m_2, display)
    }

    override fun onSuccess(result: Any?) {
        // `result` must be an `AppSetIdInfo`; any other type throws ClassCastException.
        com.vungle.ads.internal.platform.a_2.a(first as com.vungle.ads.internal.platform.a_2, result as AppSetIdInfo)
    }

    override fun releaseOutputBuffer(buffer: com.applovin.exoplayer2.c.i_2?) {
        (first as com.applovin.exoplayer2.i.d_2).a(buffer as com.applovin.exoplayer2.i.k_2)
    }

}
