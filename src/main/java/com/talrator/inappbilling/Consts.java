/*
 * Both enums are indexed by the market's integer values, so their constants must keep this exact
 * order.
 */
package com.talrator.inappbilling;

/** The market's response codes and purchase states, in its order. */
public class Consts {
	public enum ResponseCode { RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE, RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR }

	public enum PurchaseState { PURCHASED, CANCELED, REFUNDED }
}
