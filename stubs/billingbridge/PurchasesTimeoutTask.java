/* Stand-in for the Play Billing library's timeout of a purchases query. */
package billingbridge;

import com.android.billingclient.api.a_2;
import com.android.billingclient.api.f_2;

import billingutil.EmptyReadOnlyList;

public class PurchasesTimeoutTask implements Runnable {
    final PurchasesResponseCallback callback;

    public PurchasesTimeoutTask(a_2 client, PurchasesResponseCallback callback, int kind) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.onPurchasesResponse(f_2.k, EmptyReadOnlyList.INSTANCE);
    }
}
