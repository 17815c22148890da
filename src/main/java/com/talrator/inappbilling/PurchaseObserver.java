/*
 * Abstract receiver of billing results. A subclass implements the four callbacks, and once it is
 * registered, ResponseHandler runs each callback on mHandler.
 */
package com.talrator.inappbilling;

import android.app.Activity;
import android.os.Handler;

import com.talrator.inappbilling.BillingService.RequestPurchase;
import com.talrator.inappbilling.BillingService.RestoreTransactions;
import com.talrator.inappbilling.Consts.PurchaseState;
import com.talrator.inappbilling.Consts.ResponseCode;

/** Receives the market's results on the thread of its handler. */
public abstract class PurchaseObserver {
	/**
	 * ResponseHandler posts every callback to this handler, so the handler decides which thread
	 * the callbacks run on.
	 */
	final Handler mHandler;

	public PurchaseObserver(Activity activity, Handler handler) {
		mHandler = handler;
	}

	public abstract void onBillingSupported(boolean supported);

	/**
	 * As BillingService fills it, itemId carries the order's productId, quantity is always 1, and
	 * developerPayload may be null.
	 */
	public abstract void onPurchaseStateChange(PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload);

	/**
	 * Arrives after any onPurchaseStateChange calls for the same reply.
	 */
	public abstract void onRequestPurchaseResponse(RequestPurchase request, ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(RestoreTransactions request, ResponseCode responseCode);
}
