/* Stand-in for the Play Billing library's acknowledge call: it acknowledges on the client's thread. */
package b.a.a.a;

import java.util.concurrent.Callable;

public class r implements Callable<Void> {
    final b_2 client;
    final AcknowledgePurchaseResponseListener listener;

    public r(b_2 client, f params, AcknowledgePurchaseResponseListener listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    public Void call() {
        client.c.post(() -> listener.a(n.i));
        return null;
    }
}
