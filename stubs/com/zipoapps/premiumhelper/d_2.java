/*
 * Stand-in for the premium-helper SDK's premium check (com.zipoapps.premiumhelper): false unless a test set it.
 */
package com.zipoapps.premiumhelper;

public final class d_2 {

    public static boolean b() {
        return e_2.premium;
    }
}
