/* Stand-in for the billing library's fixed results: the response codes the client answers with. */
package com.android.billingclient.api;

public final class f_2 {
    public static final c b = of(-2);
    public static final c e = of(5);
    public static final c f = of(-2);
    public static final c g = of(5);
    public static final c i = of(0);
    public static final c j = of(-1);
    public static final c k = of(-3);
    public static final c l = of(-2);
    public static final c m = of(-2);
    public static final c n = of(-2);
    public static final c o = of(-2);

    static c of(int code) {
        c result = new c();
        result.a = code;
        return result;
    }
}
