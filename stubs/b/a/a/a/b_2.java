/*
 * Stand-in for the billing client of the sound amplifier's older billing library.
 * It connects, lists the SKUs it is asked for, owns nothing unless a test's own call gives it a purchase, and refuses
 * every purchase (billing unavailable). Its work runs on its own thread; results are posted to the UI thread.
 */
package b.a.a.a;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class b_2 extends a_2 {

    static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "billing");
        thread.setDaemon(true);
        return thread;
    });

    public String b_4 = "stand-in";
    public Handler c = new Handler(Looper.getMainLooper());
    public Context e;
    public boolean h, j, k, m, n_2, o, p;

    final h listener;
    final List<Purchase> owned = new CopyOnWriteArrayList<>();
    boolean ready;

    public b_2(String version, boolean enablePendingPurchases, Context context, h listener) {
        this.e = context.getApplicationContext();
        this.p = enablePendingPurchases;
        this.listener = listener;
    }

    /** For tests only: the store now holds this purchase for the user. */
    public void addOwnedPurchaseForTest(Purchase purchase) {
        owned.add(purchase);
    }

    @Override
    public void a(c stateListener) {
        WORKER.execute(() -> c.post(() -> {
            ready = true;
            h = j = k = m = n_2 = o = true;
            stateListener.a(n.i);
        }));
    }

    public boolean b() {
        return ready;
    }

    public Handler c() {
        return c;
    }

    public void d(e result) {
        c.post(() -> listener.v(result, null));
    }

    public e e() {
        return n.j;
    }

    public <T> Future<T> f(Callable<T> call, long timeoutMs, Runnable onTimeout, Handler handler) {
        Future<T> future = WORKER.submit(call);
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

    Bundle buy(SkuDetails sku) {
        Bundle bundle = new Bundle();
        List<Purchase> purchases = new ArrayList<>();
        for (Purchase purchase : owned) {
            if (sku.a().equals(purchase.c.optString("productId"))) {
                purchases.add(purchase);
            }
        }
        if (!purchases.isEmpty()) {
            c.post(() -> listener.v(n.i, purchases));
            bundle.putInt("code", 0);
            return bundle;
        }
        bundle.putInt("code", 3);
        bundle.putString("message", "Billing is unavailable.");
        return bundle;
    }
}
