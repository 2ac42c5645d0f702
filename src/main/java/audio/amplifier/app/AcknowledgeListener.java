package audio.amplifier.app;

import com.sytador.soundamplifier.FreemiumActivity;

import b.a.a.a.AcknowledgePurchaseResponseListener;
import b.a.a.a.e;

public class AcknowledgeListener implements AcknowledgePurchaseResponseListener {
    public AcknowledgeListener(FreemiumActivity activity) {
    }

    // The purchase is already stored when it is acknowledged; nothing is left to do.
    @Override
    public void a(e billingResult) {
    }
}
