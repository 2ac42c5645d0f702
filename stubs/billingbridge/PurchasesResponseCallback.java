/* Stand-in for the Play Billing library's PurchasesResponseListener. */
package billingbridge;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.c;

import java.util.List;

public interface PurchasesResponseCallback {
    void onPurchasesResponse(c result, List<Purchase> purchases);
}
