/* Stand-in for the Play Billing library's acknowledge time-out: it answers "timed out". */
package b.a.a.a;

public class v implements Runnable {
    final AcknowledgePurchaseResponseListener listener;

    public v(AcknowledgePurchaseResponseListener listener, f params) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.a(n.k);
    }
}
