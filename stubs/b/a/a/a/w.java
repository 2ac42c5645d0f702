/* Stand-in for the Play Billing library's SKU query time-out: it answers "timed out" with no list. */
package b.a.a.a;

public class w implements Runnable {
    final SkuDetailsResponseListener listener;

    public w(SkuDetailsResponseListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.a(n.k, null);
    }
}
