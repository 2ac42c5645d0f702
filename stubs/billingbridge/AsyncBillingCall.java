/*
 * Stand-in for the Play Billing library's asynchronous calls. Kind 0 answers a product details query with the
 * products it names; kind 1 acknowledges a purchase the store holds.
 */
package billingbridge;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.a_2;
import com.android.billingclient.api.d_2;
import com.android.billingclient.api.e_2;
import com.android.billingclient.api.f_2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class AsyncBillingCall implements Callable<Object> {
    final a_2 client;
    final Object params;
    final Object listener;
    final int kind;

    public AsyncBillingCall(a_2 client, Object params, Object listener, int kind) {
        this.client = client;
        this.params = params;
        this.listener = listener;
        this.kind = kind;
    }

    @Override
    public Object call() throws Exception {
        if (kind == 0) {
            List<d_2> details = new ArrayList<>();
            for (Object item : ((e_2) params).a) {
                e_2.b_2 product = (e_2.b_2) item;
                // Details come from the requested id and type alone, while the library fetches
                // them from Google Play.
                details.add(client.productDetails(product.a, product.b));
            }
            ProductDetailsResponseCallback callback = (ProductDetailsResponseCallback) listener;
            client.o().post(() -> callback.onProductDetailsResponse(f_2.i, details));
        } else {
            String token = ((AcknowledgeParams) params).purchaseToken;
            for (Purchase purchase : client.ownedPurchases()) {
                if (token.equals(purchase.c.optString("purchaseToken", purchase.c.optString("token")))) {
                    // Marks matching owned purchases acknowledged locally, while the library asks
                    // Google Play instead.
                    purchase.c.put("acknowledged", true);
                }
            }
            AcknowledgeCallback callback = (AcknowledgeCallback) listener;
            client.o().post(() -> callback.onAcknowledgePurchaseResponse(f_2.i));
        }
        return null;
    }
}
