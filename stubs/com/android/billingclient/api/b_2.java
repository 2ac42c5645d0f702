/* Stand-in for the Play Billing library's BillingFlowParams and its nested parameter classes. */
package com.android.billingclient.api;

import java.util.ArrayList;

import billingutil.ReadOnlyList;

public class b_2 {
    public boolean a;
    public String b;
    public String c;
    public b_3 d;
    public ReadOnlyList e;
    public ArrayList f;
    public boolean g;

    public static class a_2 {
        public d_2 a;
        public String b;

        /**
         * Copies the builder's fields unchecked, while the library's builder rejects missing
         * product details.
         */
        public a_2(a_3 builder) {
            a = builder.a;
            b = builder.b;
        }

        public static class a_3 {
            public d_2 a;
            public String b;
        }
    }

    public static class b_3 {
        public String a;
        public String b;
        public int c;
        public int d;
    }
}
