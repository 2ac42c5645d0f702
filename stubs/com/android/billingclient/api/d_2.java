/* Stand-in for the Play Billing library's ProductDetails, built from the product a query asked for. */
package com.android.billingclient.api;

import java.util.List;

public class d_2 {
    public String c;
    public String d;
    public String f = "";
    public String g;
    public List<c> h;
    String packageName;

    public OneTimeOffer a() {
        return null;
    }

    public String b() {
        return packageName;
    }

    public static class c {
        public String a;
    }

    public static class OneTimeOffer {
        public String a;
    }
}
