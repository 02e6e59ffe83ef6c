// Stand-in for Play Billing's PurchaseHistoryRecord: its JSON in c.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseHistoryRecord {
    public final JSONObject c;

    public PurchaseHistoryRecord(String json) throws JSONException {
        this.c = new JSONObject(json);
    }
}
