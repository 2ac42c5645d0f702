/* Stand-in for the Play Billing library's BillingClient (the sound amplifier's older billing library). */
package b.a.a.a;

public abstract class a_2 {
    public abstract void a(c listener);
}
