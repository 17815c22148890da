/*
 * Bridges a Unity game to in-app billing through static entry points. StartInAppBilling builds one
 * BillingService, an observer and a Handler, all kept in static fields, and must run before
 * PurchaseItem or RestoreTransactions, which silently return while the service is null. Billing
 * results reach the observer, which sends each one as a string or JSON message to the Unity object
 * UnityGameObjectReceiver. StopInAppBilling unregisters the observer, unbinds the service and
 * clears the shared state, so billing can be started again afterwards.
 */
package com.talrator.inappbilling;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.talrator.inappbilling.BillingService.RequestPurchase;
import com.talrator.inappbilling.BillingService.RestoreTransactions;
import com.talrator.inappbilling.Consts.PurchaseState;
import com.talrator.inappbilling.Consts.ResponseCode;
import com.unity3d.player.UnityPlayer;

public class UnityAndroidInterface {

	private static final String TAG = "UnityAndroidInterface";
	
	private static Handler mHandler;
	private static GenericPurchaseObserver mGenericPurchaseObserver;
	
	private static BillingService mBillingService = null;
	
	private static Activity activity = null;
	
	/**
	 * An instance is needed because GenericPurchaseObserver is an inner class and can only be
	 * built from inside an instance method.
	 */
	private static UnityAndroidInterface _instance = new UnityAndroidInterface();
	
	private UnityAndroidInterface(){
		
		
	}
	
	public static UnityAndroidInterface getInstance(){
		
		return _instance;
	}
	
	/**
	 * Takes effect only if called before StartInAppBilling; otherwise Unity's current activity is
	 * used.
	 */
	public static void setActivity(Activity act){
		
		activity = act;
		
	}

	/**
	 * Purchases are always requested with an empty developer payload.
	 */
	public static void PurchaseItem(String productId){
		if (mBillingService == null) return;
		
		if (!mBillingService.requestPurchase(productId, ""))
		{
		}	
	}
	
	public static void RestoreTransactions()
	{
		if (mBillingService == null) return;
		
		mBillingService.restoreTransactions();
	}
	
	public static void StartInAppBilling(final String base64EncodedPublicKey)
	{
		getInstance().startInAppBilling(base64EncodedPublicKey);
	}
	
	
	private void startInAppBilling(final String base64EncodedPublicKey)
	{
		
		// Repeat starts are ignored while a service exists, so a new key only applies after
		// StopInAppBilling.
		if (mBillingService != null)
			return;
		
		// the calling thread may already have a looper
		try
		{			
			// The Handler created below binds to this thread's looper and fails without one, so
			// one is created when missing.
			Looper.prepare();
		}
		catch(Throwable t)
		{
			
		}
		
		mHandler = new Handler();
		
		if(activity==null)
		{
			Log.i(TAG,"activity is null setting to unity's activity");
			activity=UnityPlayer.currentActivity;
		}
		
		mGenericPurchaseObserver = new GenericPurchaseObserver(mHandler);
		

		
		mBillingService = new BillingService();
		mBillingService.setPublicKey(base64EncodedPublicKey);
		mBillingService.setContext(activity.getApplicationContext());
		
		// ResponseHandler for other business logic
		ResponseHandler.register(mGenericPurchaseObserver);
		// The observer is registered first so it is in place when this check answers.
		mBillingService.checkBillingSupported();
	}
	
	public static void StopInAppBilling()
	{
		
		if (mBillingService == null) return;
		
        // Unregister with ResponseHandler
		ResponseHandler.unregister(mGenericPurchaseObserver);
		
		// Release the billing service
		mBillingService.unbind();
		
		mBillingService = null;
		mHandler = null;
		mGenericPurchaseObserver = null;
    	// Quits the looper of whichever thread calls this, which is the one prepared at start only
    	// if called from that same thread.
    	if (Looper.myLooper() != null) Looper.myLooper().quit();
		
	}

    private class GenericPurchaseObserver extends PurchaseObserver {
    	
        public GenericPurchaseObserver(Handler handler) {
            // Reads the static activity at construction, so setActivity or the Unity fallback must
            // already have run.
            super(activity, handler);
        }

        @Override
        public void onBillingSupported(boolean supported) {
        	
        	try
        	{
        		if(supported ) //this is a boolean response from the device
	        		UnityPlayer.UnitySendMessage( "UnityGameObjectReceiver", "OnBillingSupported", "true" ); //this line sends our data to OnBillingSupported( String message ) on the game object.
	        	else
	        		UnityPlayer.UnitySendMessage( "UnityGameObjectReceiver", "OnBillingSupported", "false" );
        		
	 
        	}
	        catch(Throwable t)
	        {
            	// Send failures are logged and swallowed so they never propagate back into the
            	// billing callback.
            	Log.i(TAG,"onBillingSupported: " + supported +" Error: " + t.getLocalizedMessage());
	        }


        }

		@Override
		public void onPurchaseStateChange(PurchaseState purchaseState,
				String itemId, int quantity, long purchaseTime,
				String developerPayload) {
			
			Gson gson = new Gson();
			// orderId is never set here, so it is always sent as an empty string.
			PurchaseInfo purchaseInfo = new PurchaseInfo();
			purchaseInfo.purchaseState = purchaseState.toString();
			purchaseInfo.productId = itemId;
			purchaseInfo.purchaseTime = purchaseTime;
			
			// A null payload leaves the constructor's empty string rather than dropping the field
			// from the JSON.
			if(developerPayload!=null)//this is a string payload the developer specifies.
				purchaseInfo.purchasePayload = developerPayload;

			
			
			// Gson omits null fields by default, so a null itemId removes productId from the
			// message; a purchase of "coins" at time 5 yields fields such as productId "coins" and
			// purchaseTime 5.
			String jsondata= gson.toJson(purchaseInfo, PurchaseInfo.class);
			
			
	        try
	        {
	        	UnityPlayer.UnitySendMessage( "UnityGameObjectReceiver", "OnPurchaseStateChange", jsondata);
	        }
	        catch(Throwable t)
	        {
	        	Log.i(TAG,"Error: " + t.getLocalizedMessage());
	        }

			
		}

		@Override
		public void onRequestPurchaseResponse(RequestPurchase request,
				ResponseCode responseCode) {
	        try
	        {
	        	// Unity receives the response code's string form, for an enum value its constant
	        	// name.
	        	UnityPlayer.UnitySendMessage( "UnityGameObjectReceiver", "OnRequestPurchaseResponse", responseCode.toString());//this will be triggered when we get the response back from Google Play requestPurchase
	        }
	        catch(Throwable t)
	        {
	        	Log.i(TAG,"Error: " + t.getLocalizedMessage());
	        }

			
		}

		@Override
		public void onRestoreTransactionsResponse(RestoreTransactions request,
				ResponseCode responseCode) {

	        try
	        {
	        	UnityPlayer.UnitySendMessage( "UnityGameObjectReceiver", "OnRestoreTransactionsResponse", responseCode.toString());//this will be triggered when we get the response back from Google Play restoreTransactions
	        }
	        catch(Throwable t)
	        {
	        	Log.i(TAG,"Error: " + t.getLocalizedMessage());
	        }

			
		}
		
      
    }
}
