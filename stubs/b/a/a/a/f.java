/* Stand-in for the Play Billing library's AcknowledgePurchaseParams: the purchase token. */
package b.a.a.a;

public class f {
    public String a;
}
