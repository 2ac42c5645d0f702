/*
 * Stand-in for the billing library's client, which can't be had here.
 * It connects, answers product queries from what it is asked, owns nothing unless a test's own call gives it a
 * purchase, and refuses every purchase (billing unavailable). Its work runs on its own thread; results are posted
 * to the UI thread.
 */
package com.android.billingclient.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import billingbridge.BillingEventLogger;
import billingbridge.ConnectionCallback;
import billingbridge.PurchasesListener;

public class a_2 {

    static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "billing");
        thread.setDaemon(true);
        return thread;
    });

    public String b = "stand-in";
    public Handler c = new Handler(Looper.getMainLooper());
    public Context e;
    public BillingEventLogger f = event -> Log.i("BillingClient", "event " + event);
    public boolean i, k, l, m, n, o, p, s;

    final PurchasesListener listener;
    final List<Purchase> owned = new CopyOnWriteArrayList<>();
    boolean ready;

    public a_2(Context context, PurchasesListener listener) {
        this.e = context.getApplicationContext();
        this.listener = listener;
    }

    /** For tests only: the store now holds this purchase for the user. */
    public void addOwnedPurchaseForTest(Purchase purchase) {
        owned.add(purchase);
    }

    public List<Purchase> ownedPurchases() {
        return owned;
    }

    public d_2 productDetails(String productId, String productType) {
        d_2 details = new d_2();
        details.c = productId;
        details.d = productType;
        details.packageName = e.getPackageName();
        d_2.c offer = new d_2.c();
        offer.a = productId + ":offer";
        details.h = Collections.singletonList(offer);
        return details;
    }

    public boolean m() {
        return ready;
    }

    public void n(ConnectionCallback callback) {
        WORKER.execute(() -> c.post(() -> {
            ready = true;
            i = k = l = m = n = o = p = true;
            callback.onSetupFinished(f_2.i);
        }));
    }

    public Handler o() {
        return c;
    }

    public void p(c result) {
        c.post(() -> listener.onPurchasesUpdated(result, null));
    }

    public c q() {
        return f_2.j;
    }

    public Future<?> s(Callable<?> call, long timeoutMs, Runnable onTimeout, Handler handler) {
        Future<?> future = WORKER.submit(call);
        if (onTimeout != null) {
            handler.postDelayed(() -> {
                if (!future.isDone()) {
                    future.cancel(true);
                    onTimeout.run();
                }
            }, timeoutMs);
        }
        return future;
    }
}
