/*
 * Runs UnityExample with standard output captured and compares the messages that the UnityPlayer
 * stub prints with the expected text.
 */
package com.talrator.inappbilling;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UnityAndroidInterfaceTest {
	private String unityGets() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream sent = new ByteArrayOutputStream();
		System.setOut(new PrintStream(sent));
		new UnityExample().run();
		UnityAndroidInterface.PurchaseItem("shield");
		System.setOut(out);
		// Strips the receiver prefix and turns runs of six or more digits, such as the purchase
		// time, into T so the text is stable.
		return sent.toString().replace("UnityGameObjectReceiver.", "").replaceAll("\\d{6,}", "T");
	}

	@Test
	public void startPurchaseRestoreAndStop() throws Exception {
		// The sword purchase yields one CANCELED state change before its purchase response,
		// because the stub market cancels every order. Nothing is expected for the shield bought
		// after stopping.
		assertEquals("OnBillingSupported(true)\nOnPurchaseStateChange({\"orderId\":\"\",\"productId\":\"sword\",\"purchaseState\":\"CANCELED\",\"purchasePayload\":\"\",\"purchaseTime\":T})\nOnRequestPurchaseResponse(RESULT_OK)\nOnRestoreTransactionsResponse(RESULT_OK)\n", unityGets());
	}

	@Test
	public void unbindableMarketIsUnsupported() throws Exception {
		// With the bind action unbindable, only the support check reports, as false. The purchase
		// and restore produce nothing.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.MarketBillingService.BIND");
		assertEquals("OnBillingSupported(false)\n", unityGets());
	}
}
