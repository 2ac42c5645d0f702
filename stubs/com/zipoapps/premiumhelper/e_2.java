/*
 * Stand-in for the premium-helper SDK's main object (com.zipoapps.premiumhelper), which can't be had here.
 * No user is premium unless a test's own call makes it so; a purchase answers "not bought"; analytics events go to
 * android.util.Log.
 */
package com.zipoapps.premiumhelper;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public final class e_2 {

    private static final e_2 INSTANCE = new e_2();

    static boolean premium;

    public final Analytics j = new Analytics();

    public static e_2 f() {
        return INSTANCE;
    }

    /** For tests only: makes the user premium or not. */
    public static void setPremiumForTest(boolean isPremium) {
        premium = isPremium;
    }

    /** A purchase of premium: there is no store here, so it is never bought. */
    public boolean purchase(Activity activity) {
        Log.i("PremiumHelper", "purchase: not bought");
        return false;
    }

    /** The next return to the app shows no interstitial; there are none here. */
    public void i() {
        Log.i("PremiumHelper", "ignore next app start");
    }

    public static final class a_2 {
        public static e_2 a() {
            return INSTANCE;
        }
    }

    public static final class Analytics {
        public void r(String event, Bundle... params) {
            Log.i("PremiumHelper", "event " + event);
        }
    }
}
