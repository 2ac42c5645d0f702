/* Stand-in for the Play Billing library's BillingClientStateListener. */
package billingbridge;

import com.android.billingclient.api.c;

public interface ConnectionCallback {
    void onSetupFinished(c result);
}
