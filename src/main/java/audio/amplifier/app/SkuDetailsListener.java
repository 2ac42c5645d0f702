/*
 * Fills the activity's skuDetailsMap from the billing response, keyed by each entry's a(). Once
 * the map holds premium_version, it sets billingReady and, if a buy was already requested,
 * launches the billing flow.
 */
package audio.amplifier.app;

import com.android.billingclient.api.SkuDetails;
import com.sytador.soundamplifier.FreemiumActivity;

import java.util.List;

import b.a.a.a.SkuDetailsResponseListener;
import b.a.a.a.e;

public class SkuDetailsListener implements SkuDetailsResponseListener {
    public final FreemiumActivity activity;

    public SkuDetailsListener(FreemiumActivity activity) {
        this.activity = activity;
    }

    // Billing is ready once the full version is listed; a purchase asked for meanwhile goes on.
    @Override
    public void a(e billingResult, List<SkuDetails> skuDetailsList) {
        // A nonzero billingResult.a or a null list returns before anything is stored or flagged.
        if (billingResult.a != 0 || skuDetailsList == null) {
            return;
        }
        for (SkuDetails skuDetails : skuDetailsList) {
            // put replaces an entry with the same key, so repeated responses do not add
            // duplicates.
            activity.skuDetailsMap.put(skuDetails.a(), skuDetails);
        }
        if (activity.skuDetailsMap.containsKey("premium_version")) {
            activity.billingReady = true;
            if (activity.buyRequested) {
                activity.launchBillingFlow();
            }
        }
    }
}
