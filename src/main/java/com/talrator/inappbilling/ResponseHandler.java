/*
 * Holds one static observer and posts each callback to that observer's handler. Results posted
 * while none is registered are dropped.
 */
package com.talrator.inappbilling;

import java.util.function.Consumer;

/** Hands the market's results to the registered observer on its handler's thread. */
public class ResponseHandler {
	private static PurchaseObserver sPurchaseObserver;

	public static synchronized void register(PurchaseObserver observer) {
		sPurchaseObserver = observer;
	}

	/**
	 * Clears only if the given observer is still the registered one, so a stale observer cannot
	 * remove a newer one.
	 */
	public static synchronized void unregister(PurchaseObserver observer) {
		if (sPurchaseObserver == observer) sPurchaseObserver = null;
	}

	static synchronized void post(Consumer<PurchaseObserver> callback) {
		PurchaseObserver observer = sPurchaseObserver;
		// The observer is captured when posting, so the callback still runs on it even if it is
		// unregistered first.
		if (observer != null) observer.mHandler.post(() -> callback.accept(observer));
	}
}
