/*
 * Empty AcknowledgeCallback that acknowledgePurchase passes along with each acknowledgement
 * request.
 */
package hearingaid.app;

import billingbridge.AcknowledgeCallback;

public final class ListenerStub implements AcknowledgeCallback {}
