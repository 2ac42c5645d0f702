/* Stand-in for the Play Billing library's AcknowledgePurchaseParams. */
package billingbridge;

public class AcknowledgeParams {
    public String purchaseToken;
}
