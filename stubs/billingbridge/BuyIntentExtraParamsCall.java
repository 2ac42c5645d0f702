/* Stand-in for the Play Billing library's buy-intent call with extra params: billing is unavailable here. */
package billingbridge;

import android.os.Bundle;

import com.android.billingclient.api.a_2;
import com.android.billingclient.api.b_2;

import java.util.concurrent.Callable;

public class BuyIntentExtraParamsCall implements Callable<Bundle> {

    public BuyIntentExtraParamsCall(a_2 client, int apiVersion, String productId, String productType, b_2 params, Bundle extras) {
    }

    static Bundle unavailable() {
        Bundle response = new Bundle();
        response.putInt("code", 3);
        response.putString("message", "Billing is unavailable on this device.");
        return response;
    }

    @Override
    public Bundle call() {
        return unavailable();
    }
}
