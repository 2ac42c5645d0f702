/* Stand-in for the Play Billing library's timeout of a product details query (kind 0) or an acknowledgement (1). */
package billingbridge;

import com.android.billingclient.api.a_2;
import com.android.billingclient.api.f_2;

import java.util.ArrayList;

public class AsyncTimeoutTask implements Runnable {
    final Object listener;
    final int kind;

    public AsyncTimeoutTask(a_2 client, Object listener, int kind) {
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            ((ProductDetailsResponseCallback) listener).onProductDetailsResponse(f_2.k, new ArrayList<>());
        } else {
            ((AcknowledgeCallback) listener).onAcknowledgePurchaseResponse(f_2.k);
        }
    }
}
