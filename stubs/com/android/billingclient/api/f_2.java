/* Stand-in for the Play Billing library's table of BillingResults. */
package com.android.billingclient.api;

public final class f_2 {
    public static final c b = of(-2, "Client does not support acknowledging purchases.");
    public static final c e = of(5, "Invalid product type.");
    public static final c f = of(-2, "Client does not support extra params.");
    public static final c g = of(5, "Invalid purchase token.");
    public static final c i = of(0, "");
    public static final c j = of(-1, "Service disconnected.");
    public static final c k = of(-3, "Timeout communicating with service.");
    public static final c l = of(-2, "Client does not support subscriptions.");
    public static final c m = of(-2, "Client does not support multi-item purchases.");
    public static final c n = of(-2, "Client does not support offer_id_token.");
    public static final c o = of(-2, "Client does not support ProductDetails.");

    static c of(int code, String message) {
        c result = new c();
        result.a = code;
        result.b = message;
        return result;
    }
}
