/*
 * Registers the stub market for binding, runs start, purchases and restore on a separate looper
 * thread, and idles the loopers so binding, sending and callbacks finish before billing stops.
 */
package com.talrator.inappbilling;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.android.vending.billing.MarketBillingService;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Plays Unity: starts billing on its game thread, buys each product, restores and stops. */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
	@Test
	public void run() throws Exception {
		// bindService resolves the bind intent to this stub, whose binder is then cast to
		// IMarketBillingService.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "MarketBillingService"), new MarketBillingService());
		UnityPlayer.currentActivity = Robolectric.setupActivity(Activity.class);
		HandlerThread unity = new HandlerThread("UnityMain");
		unity.start();
		Handler game = new Handler(unity.getLooper());
		game.post(() -> {
			// key and products come from system properties and default to an empty key and the
			// single product sword.
			UnityAndroidInterface.StartInAppBilling(System.getProperty("key", ""));
			for (String product : System.getProperty("products", "sword").split(",")) UnityAndroidInterface.PurchaseItem(product);
			UnityAndroidInterface.RestoreTransactions();
		});
		// First the game looper runs the posted calls, which bind and queue. Next the main looper
		// delivers the service connection, which drains the queue. Finally the game looper runs
		// anything posted back to it.
		shadowOf(unity.getLooper()).idle();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(unity.getLooper()).idle();
		// Posted rather than called directly, so billing stops on the game thread.
		game.post(UnityAndroidInterface::StopInAppBilling);
		unity.join();
	}
}
