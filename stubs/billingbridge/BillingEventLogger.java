/* Stand-in for the Play Billing library's event logger. */
package billingbridge;

import billingutil.BillingLogEvent;

public interface BillingEventLogger {
    void log(BillingLogEvent event);
}
