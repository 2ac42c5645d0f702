/*
 * Keeps the first product from a product-details reply on the activity. If an upgrade was tapped
 * before the product arrived, the purchase flow starts now.
 */
package components;

import com.android.billingclient.api.c;
import com.android.billingclient.api.d_2;

import java.util.List;

import billingbridge.ProductDetailsResponseCallback;
import hearingaid.app.MainActivity;

public final class ProductDetailsCallback implements ProductDetailsResponseCallback {
    public final MainActivity activity;

    public ProductDetailsCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProductDetailsResponse(c result, List<d_2> productDetails) {
        // A nonzero result.a or an empty list leaves productDetailsResult as it was and starts no
        // flow.
        if (result.a == 0 && !productDetails.isEmpty()) {
            activity.productDetailsResult = productDetails.get(0);
            // An upgrade tapped before the product was loaded goes on now
            if (activity.billingRetryPending) {
                // The flow is started through runOnUiThread, so it runs on the UI thread whichever
                // thread delivers the reply.
                activity.runOnUiThread(() -> MainActivity.launchBillingFlow(activity));
            }
        }
    }
}
