/* Stand-in for the Play Billing library's SKU details query: it lists each SKU it is asked for. */
package b.a.a.a;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class t implements Callable<Void> {
    final b_2 client;
    final String skuType;
    final List<o> skus;
    final SkuDetailsResponseListener listener;

    public t(b_2 client, String skuType, ArrayList<o> skus, SkuDetailsResponseListener listener) {
        this.client = client;
        this.skuType = skuType;
        this.skus = skus;
        this.listener = listener;
    }

    @Override
    public Void call() throws JSONException {
        List<SkuDetails> list = new ArrayList<>();
        for (o sku : skus) {
            // Details carry only the id and type, while the library fetches them, price included,
            // from Google Play.
            list.add(new SkuDetails(new JSONObject().put("productId", sku.a).put("type", skuType).toString()));
        }
        client.c.post(() -> listener.a(n.i, list));
        return null;
    }
}
