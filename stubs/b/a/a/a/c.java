/* Stand-in for the Play Billing library's BillingClientStateListener. */
package b.a.a.a;

public interface c {
    void a(e billingResult);
}
