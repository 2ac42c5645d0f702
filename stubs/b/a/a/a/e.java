/* Stand-in for the Play Billing library's BillingResult: the response code. */
package b.a.a.a;

public class e {
    public int a;

    public e() {
    }

    e(int code) {
        a = code;
    }
}
