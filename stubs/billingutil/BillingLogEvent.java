/* Stand-in for the Play Billing library's logged billing event. */
package billingutil;

import com.android.billingclient.api.c;

public class BillingLogEvent {
    public final int reason;
    public final int operation;
    public final c result;

    public BillingLogEvent(int reason, int operation, c result) {
        this.reason = reason;
        this.operation = operation;
        this.result = result;
    }

    @Override
    public String toString() {
        return "reason " + reason + ", operation " + operation + ", " + result;
    }
}
