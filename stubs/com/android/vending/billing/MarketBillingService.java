package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;

import org.json.JSONObject;

/** Stand-in for the market app's billing service: it takes no payment, so each order is CANCELED. */
public class MarketBillingService extends Binder implements IMarketBillingService {
	@Override
	public Bundle sendBillingRequest(Bundle request) {
		Bundle response = new Bundle();
		response.putInt("RESPONSE_CODE", 0);
		String itemId = request.getString("ITEM_ID");
		// Orders come back unsigned inside the reply; the real market sends signed purchase data
		// by broadcast.
		if (itemId != null) response.putString("inapp_signed_data", "{\"orders\":[{\"productId\":" + JSONObject.quote(itemId) + ",\"purchaseState\":1,\"purchaseTime\":" + System.currentTimeMillis() + "}]}");
		return response;
	}
}
