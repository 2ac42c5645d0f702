/* Stand-in for the Play Billing library's ProductDetailsResponseListener. */
package billingbridge;

import com.android.billingclient.api.c;
import com.android.billingclient.api.d_2;

import java.util.List;

public interface ProductDetailsResponseCallback {
    void onProductDetailsResponse(c result, List<d_2> productDetails);
}
