/*
 * A mutable record of eleven values with plain getters and setters and no checks. The strings
 * start as null and purchaseTime starts at 0. Response code and purchase state are kept as strings
 * rather than numbers, so callers compare them as text. deviceId and packageId are the two fields
 * this class shares with DownloadLogInfo, which lets a purchase row and a download row for the
 * same device and pack be matched on them.
 */
package com.telbetra.android.app.hellokittyphotoplace.info;

/**
 * One row of PURCHASE_LOG: a pack bought or got for free on this device.
 */
public class PurchaseLogInfo {

	private String orderId;
	private String responseCode;
	private String responseMessage;
	private String packageName;
	private String productId;
	/**
	 * The only numeric field; it reads 0 when no time was ever set.
	 */
	private long purchaseTime;
	/**
	 * Held as text, so any state value must be converted to a string before it is stored.
	 */
	private String purchaseState;
	private String developerPayload;
	private String purchaseToken;
	private String deviceId;
	private String packageId;

	public String getOrderId() { return orderId; }
	public void setOrderId(String orderId) { this.orderId = orderId; }
	public String getResponseCode() { return responseCode; }
	public void setResponseCode(String responseCode) { this.responseCode = responseCode; }
	public String getResponseMessage() { return responseMessage; }
	public void setResponseMessage(String responseMessage) { this.responseMessage = responseMessage; }
	public String getPackageName() { return packageName; }
	public void setPackageName(String packageName) { this.packageName = packageName; }
	public String getProductId() { return productId; }
	public void setProductId(String productId) { this.productId = productId; }
	public long getPurchaseTime() { return purchaseTime; }
	public void setPurchaseTime(long purchaseTime) { this.purchaseTime = purchaseTime; }
	public String getPurchaseState() { return purchaseState; }
	public void setPurchaseState(String purchaseState) { this.purchaseState = purchaseState; }
	public String getDeveloperPayload() { return developerPayload; }
	public void setDeveloperPayload(String developerPayload) { this.developerPayload = developerPayload; }
	public String getPurchaseToken() { return purchaseToken; }
	public void setPurchaseToken(String purchaseToken) { this.purchaseToken = purchaseToken; }
	public String getDeviceId() { return deviceId; }
	public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
	public String getPackageId() { return packageId; }
	public void setPackageId(String packageId) { this.packageId = packageId; }
}
