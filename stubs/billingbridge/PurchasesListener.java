/* Stand-in for the Play Billing library's PurchasesUpdatedListener. */
package billingbridge;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.c;

import java.util.List;

public interface PurchasesListener {
    void onPurchasesUpdated(c result, List<Purchase> purchases);
}
