/* Stand-in for the Play Billing library's AcknowledgePurchaseResponseListener. */
package b.a.a.a;

public interface AcknowledgePurchaseResponseListener {
    void a(e billingResult);
}
