/* Stand-in for the Play Billing library's factory of logged billing events. */
package support;

import com.android.billingclient.api.c;

import billingutil.BillingLogEvent;

public final class LogEvents {
    public static BillingLogEvent create(int reason, int operation, c result) {
        return new BillingLogEvent(reason, operation, result);
    }
}
