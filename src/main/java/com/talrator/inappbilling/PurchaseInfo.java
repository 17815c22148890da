/*
 * Holds one purchase event for JSON transfer; fields start as empty strings or zero, not null.
 */
package com.talrator.inappbilling;

public class PurchaseInfo
{
	public String orderId;
    public String productId;
	public String  	purchaseState;
	public String  	purchasePayload;
    public long		purchaseTime;
    
    public PurchaseInfo(){
    	
    	this.orderId=""; 	
    	this.productId="";
    	this.purchaseState="";
    	this.purchasePayload="";
    	this.purchaseTime=0;
    	
    }
	
}
