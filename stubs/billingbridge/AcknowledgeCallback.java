/* Stand-in for the Play Billing library's AcknowledgePurchaseResponseListener. */
package billingbridge;

import com.android.billingclient.api.c;

public interface AcknowledgeCallback {
    default void onAcknowledgePurchaseResponse(c result) {
    }
}
