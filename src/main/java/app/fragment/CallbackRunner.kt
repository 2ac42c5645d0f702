/*
 * Dispatches one of fourteen actions, picked by runnablePosition when run() is called, and casts
 * target and param to the types that branch expects. Most branches hand both values to a single
 * static helper. A few do the work inline: logging and rethrowing a fragment violation, calling
 * each map entry's wrapper under a lock, or completing a task source. A value of the wrong type
 * fails with ClassCastException only when run() executes, not when the runner is built.
 */
package app.fragment

import android.content.Intent
import android.graphics.Bitmap
import android.util.Log
import android.widget.ImageView

import com.applovin.exoplayer2.l.w_2
import com.google.android.gms.tasks.TaskCompletionSource
import com.vungle.ads.k1_2
import com.vungle.ads.l0_2

import g6.p_2

import java.util.Arrays

import k2.h_2
import o1.k_2

/**
 * Runnable that runs one of several callbacks, chosen by [runnablePosition], with [target] and [param].
 */
class CallbackRunner(
    @JvmField val runnablePosition: Int,
    @JvmField val target: Any?,
    @JvmField val param: Any?
) : Runnable {
    override fun run() {
        // Any position outside 0 through 12, negative ones included, takes the last branch.
        when (runnablePosition) {
            0 -> {
                val fragmentFqname = target as String?
                val violation = param as FragmentViolation
                // Passing the violation as the throwable keeps its stack trace in the log; a null
                // name is logged as "null".
                Log.e(
                    "FragmentStrictMode",
                    "Policy violation with PENALTY_DEATH in $fragmentFqname",
                    violation
                )
                // FragmentViolation extends RuntimeException, so it leaves run() unchecked and
                // reaches whatever thread executes this runnable.
                throw violation
            }

            1 -> {
                val client = target as k_2
                @Suppress("UNCHECKED_CAST")
                val tables: Array<String> = param as Array<String>
                val tracker: o1.i_2 = client.b
                // Each wrapper gets this copy, so later writes to the caller's array do not reach
                // it.
                val tableNames = Arrays.copyOf(tables, tables.size)
                // The loop holds the lock on tracker.j, so other code that synchronizes on that
                // object waits until every wrapper has been called.
                synchronized(tracker.j) {
                    val iterator = tracker.j.iterator()
                    while (iterator.hasNext()) {
                        val entry = iterator.next() as Map.Entry<*, *>
                        val observer = entry.key as o1.i_2.c_2
                        val wrapper = entry.value as o1.i_2.d_2
                        // Observers that are k_2.a are skipped; every other one receives the table
                        // names.
                        if (observer !is k_2.a) {
                            wrapper.b(tableNames)
                        }
                    }
                }
            }

            2 -> {
                val tracker = param as h_2
                @Suppress("UNCHECKED_CAST")
                for (listener in target as List<i2.a_2>) {
                    // Every listener receives the same tracker.e value, in list order.
                    listener.a(tracker.e)
                }
            }

            3 -> com.applovin.exoplayer2.b.g_2.a_2.h(
                target as com.applovin.exoplayer2.b.g_2.a_2,
                param as com.applovin.exoplayer2.c.e_2
            )

            4 -> {
                com.applovin.exoplayer2.b.g_2.a_2.j(
                    target as com.applovin.exoplayer2.b.g_2.a_2,
                    param as Exception
                )
            }

            5 -> {
                w_2.a(target as w_2, param as w_2.b_2)
            }

            6 -> {
                com.applovin.exoplayer2.m.n_2.a_2.a(
                    target as com.applovin.exoplayer2.m.n_2.a_2, param as Exception
                )
            }

            7 -> {
                // Only param is used in this branch; target is ignored.
                g6.m_2.a(param as Intent)
            }

            8 -> {
                val task = target as p_2
                @Suppress("UNCHECKED_CAST")
                val taskCompletionSource = param as TaskCompletionSource<Any?>

                try {
                    // The value from a() completes the source; an Exception thrown by a()
                    // completes it with failure instead of escaping run().
                    taskCompletionSource.setResult(task.a())
                } catch (exception: Exception) {
                    taskCompletionSource.setException(exception)
                }
            }

            9 -> com.monetization.ads.exo.drm.f_2.a_2.b(
                target as com.monetization.ads.exo.drm.f_2.a_2,
                param as com.monetization.ads.exo.drm.f_2
            )

            10 -> {
                l0_2.b.b(target as l0_2, param as k1_2)
            }

            11 -> {
                l0_2.c.b(target as ImageView, param as Bitmap)
            }

            12 -> com.vungle.ads.internal.k_2.a(
                target as com.vungle.ads.internal.k_2, param as k1_2
            )

            else -> com.vungle.ads.internal.load.c_2.c.b(
                target as com.vungle.ads.internal.load.c_2,
                param as com.vungle.ads.internal.downloader.c_2
            )
        }
    }
}
