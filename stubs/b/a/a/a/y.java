/* Stand-in for the Play Billing library's buy-intent call with extra parameters. */
package b.a.a.a;

import android.os.Bundle;

import com.android.billingclient.api.SkuDetails;

import java.util.concurrent.Callable;

public class y implements Callable<Bundle> {
    final b_2 client;
    final SkuDetails sku;

    public y(b_2 client, int apiVersion, SkuDetails sku, String skuType, d params, Bundle extraParams) {
        this.client = client;
        this.sku = sku;
    }

    @Override
    public Bundle call() {
        return client.buy(sku);
    }
}
