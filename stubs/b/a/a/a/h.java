/* Stand-in for the Play Billing library's PurchasesUpdatedListener. */
package b.a.a.a;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface h {
    void v(e billingResult, List<Purchase> purchases);
}
