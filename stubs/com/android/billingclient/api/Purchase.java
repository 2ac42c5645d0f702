/* Stand-in for the Play Billing library's Purchase: the purchase's JSON. */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    public JSONObject c;

    public Purchase(String json) throws JSONException {
        c = new JSONObject(json);
    }
}
