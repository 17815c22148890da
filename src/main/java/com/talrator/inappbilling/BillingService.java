/*
 * Queues billing requests until the market's billing service is bound, sends each one as a Bundle
 * naming its method, and turns the reply's orders and response code into observer callbacks posted
 * through ResponseHandler. setContext must be called before any request, because run binds with
 * that context. The first request binds the service, and later ones wait in mPendingRequests until
 * onServiceConnected runs them in order. unbind drops the binding, so the next request binds
 * again.
 */
package com.talrator.inappbilling;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;
import com.talrator.inappbilling.Consts.PurchaseState;
import com.talrator.inappbilling.Consts.ResponseCode;

import java.util.ArrayDeque;
import java.util.function.BiConsumer;

import org.json.JSONArray;
import org.json.JSONObject;

/** Sends requests to the market's billing service and posts its results. */
public class BillingService implements ServiceConnection {
	private static final String TAG = "BillingService";
	/**
	 * Holds sends made while the bind is still pending. onServiceConnected removes and runs them
	 * oldest first. Access is guarded by this object's lock.
	 */
	private final ArrayDeque<Runnable> mPendingRequests = new ArrayDeque<>();
	/**
	 * Set only between onServiceConnected and a disconnect or unbind. run sends at once only while
	 * it is set.
	 */
	private IMarketBillingService mService;
	private Context mContext;
	private String mPublicKey;
	/**
	 * True from a successful bindService call until unbind. It keeps run from binding a second
	 * time while a connection is pending.
	 */
	private boolean mBound;

	/**
	 * A fresh empty instance only tells the observer which kind of request a response answers.
	 */
	public class RequestPurchase {}

	public class RestoreTransactions {}

	public void setContext(Context context) {
		mContext = context;
	}

	public void setPublicKey(String publicKey) {
		mPublicKey = publicKey;
	}

	public boolean checkBillingSupported() {
		// Only RESULT_OK counts as supported, so RESULT_ERROR from a failed send reports false. If
		// run can neither send nor bind, the fallback below still reports false.
		if (run(request("CHECK_BILLING_SUPPORTED"), (o, code) -> o.onBillingSupported(code == ResponseCode.RESULT_OK))) return true;
		ResponseHandler.post(o -> o.onBillingSupported(false));
		return false;
	}

	/**
	 * Returns false only when binding failed. Orders in the reply reach onPurchaseStateChange
	 * before the response code reaches onRequestPurchaseResponse.
	 */
	public boolean requestPurchase(String productId, String payload) {
		Bundle request = request("REQUEST_PURCHASE");
		request.putString("ITEM_ID", productId);
		request.putString("DEVELOPER_PAYLOAD", payload);
		return run(request, (o, code) -> o.onRequestPurchaseResponse(new RequestPurchase(), code));
	}

	public boolean restoreTransactions() {
		return run(request("RESTORE_TRANSACTIONS"), (o, code) -> o.onRestoreTransactionsResponse(new RestoreTransactions(), code));
	}

	public synchronized void unbind() {
		if (mBound) mContext.unbindService(this);
		mBound = false;
		mService = null;
	}

	@Override
	public synchronized void onServiceConnected(ComponentName name, IBinder service) {
		// The binder is cast directly, so the bound object must itself implement
		// IMarketBillingService, as the test's stub does.
		mService = (IMarketBillingService) service;
		while (!mPendingRequests.isEmpty()) mPendingRequests.remove().run();
	}

	@Override
	public synchronized void onServiceDisconnected(ComponentName name) {
		// mBound stays true, so later requests queue instead of rebinding and run when
		// onServiceConnected is called again.
		mService = null;
	}

	private static Bundle request(String method) {
		Bundle request = new Bundle();
		request.putString("BILLING_REQUEST", method);
		return request;
	}

	/**
	 * Returns true if the request was sent now or queued behind a pending bind. Being synchronized
	 * with onServiceConnected, a request cannot fall between the null check and the queue drain.
	 */
	private synchronized boolean run(Bundle request, BiConsumer<PurchaseObserver, ResponseCode> onResponse) {
		Runnable send = () -> {
			ResponseCode code = send(request);
			ResponseHandler.post(o -> onResponse.accept(o, code));
		};
		// For example, a first call with nothing bound binds, sets mBound and queues. A second
		// call before connection sees mBound and only queues. On connection both are sent in
		// order.
		if (mService != null) send.run();
		else if (mBound || (mBound = mContext.bindService(new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending"), this, Context.BIND_AUTO_CREATE))) mPendingRequests.add(send);
		else return false;
		return true;
	}

	/**
	 * Never throws. Malformed JSON or an out-of-range index is logged and becomes RESULT_ERROR.
	 */
	private ResponseCode send(Bundle request) {
		try {
			Bundle response = mService.sendBillingRequest(request);
			// A reply without signed data defaults to an empty orders list, so it posts no state
			// changes.
			JSONArray orders = new JSONObject(response.getString("inapp_signed_data", "{\"orders\":[]}")).getJSONArray("orders");
			for (int i = 0; i < orders.length(); i++) {
				JSONObject order = orders.getJSONObject(i);
				// The int indexes PurchaseState, so 1 gives CANCELED. A value outside 0 to 2
				// throws.
				PurchaseState state = PurchaseState.values()[order.getInt("purchaseState")];
				// developerPayload may be absent and is then null. productId and purchaseTime are
				// required.
				String productId = order.getString("productId"), payload = order.optString("developerPayload", null);
				long purchaseTime = order.getLong("purchaseTime");
				ResponseHandler.post(o -> o.onPurchaseStateChange(state, productId, 1, purchaseTime, payload));
			}
			// The same index mapping applies here: 0 gives RESULT_OK.
			return ResponseCode.values()[response.getInt("RESPONSE_CODE")];
		} catch (Exception e) {
			Log.e(TAG, "billing request failed", e);
			return ResponseCode.RESULT_ERROR;
		}
	}
}
