/* Stand-in for the Play Billing library's BillingResult: a response code and a debug message. */
package com.android.billingclient.api;

public class c {
    public int a;
    public String b = "";

    @Override
    public String toString() {
        return "code " + a + ": " + b;
    }
}
