/* Stand-in for the Play Billing library's SkuDetailsResponseListener. */
package b.a.a.a;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface SkuDetailsResponseListener {
    void a(e billingResult, List<SkuDetails> skuDetailsList);
}
