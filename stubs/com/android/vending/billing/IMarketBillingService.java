package com.android.vending.billing;

import android.os.Bundle;

/** Stand-in for the market's billing interface. */
public interface IMarketBillingService {
	/**
	 * Declares no RemoteException, unlike the real AIDL-generated method.
	 */
	Bundle sendBillingRequest(Bundle bundle);
}
