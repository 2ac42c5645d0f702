/* Stand-in for the Play Billing library's QueryProductDetailsParams and its Product. */
package com.android.billingclient.api;

import billingutil.ReadOnlyList;

public class e_2 {
    public ReadOnlyList a;

    public e_2(a_2 builder) {
        a = builder.a;
    }

    public static class a_2 {
        public ReadOnlyList a;
    }

    public static class b_2 {
        public String a;
        public String b;

        /**
         * Accepts a null id or type; the library's builder throws.
         */
        public b_2(a_2 builder) {
            a = builder.a;
            b = builder.b;
        }

        public static class a_2 {
            public String a;
            public String b;
        }
    }
}
