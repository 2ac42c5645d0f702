/*
 * Stand-in for the Play Billing library's calls to the Play Store service. Kind 0 asks for a buy intent and is
 * refused (billing unavailable); kind 1 lists the purchases the store holds (none unless a test gave one).
 */
package billingbridge;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.a_2;
import com.android.billingclient.api.f_2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class BillingServiceCall implements Callable<Object> {
    final a_2 client;
    final Object second;
    final int kind;

    public BillingServiceCall(a_2 client, Object first, Object second, int kind) {
        this.client = client;
        this.second = second;
        this.kind = kind;
    }

    @Override
    public Object call() {
        if (kind == 0) {
            return BuyIntentExtraParamsCall.unavailable();
        }
        List<Purchase> purchases = new ArrayList<>(client.ownedPurchases());
        PurchasesResponseCallback callback = (PurchasesResponseCallback) second;
        client.o().post(() -> callback.onPurchasesResponse(f_2.i, purchases));
        return null;
    }
}
